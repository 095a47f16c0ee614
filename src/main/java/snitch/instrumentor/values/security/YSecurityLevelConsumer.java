/*
 * An interface-method invocation that serves as the receiving side of a security level. accept
 * writes nothing here, and subclasses define how a label is stored through a writer.
 */
package snitch.instrumentor.values.security;

import java.util.List;

import snitch.instrumentor.zwriters.OmniWriter;

import soot.SootMethodRef;
import soot.Value;
import soot.jimple.internal.JInterfaceInvokeExpr;

public abstract class YSecurityLevelConsumer
        extends JInterfaceInvokeExpr
        implements YLeftSideSecurityLevel {
    public YSecurityLevelConsumer(Value base, SootMethodRef methodRef, List<? extends Value> args) {
        super(base, methodRef, args);
    }

    public void accept(OmniWriter writer, YRightSideSecurityLevel securityLevel) {

    }

    protected abstract void store(OmniWriter writer, YSecurityLabel label);
}
