/*
 * Represents a Soot interface-method invocation that also counts as a security level. It is never
 * immediate, which sets it apart from a label held in a local.
 */
package snitch.instrumentor.values;

import java.util.List;

import soot.SootMethodRef;
import soot.Value;
import soot.jimple.internal.JInterfaceInvokeExpr;

public class ZZSecurityComputation
        extends JInterfaceInvokeExpr
        implements ZZSecurityLevel {
    public ZZSecurityComputation(Value base, SootMethodRef methodRef, List<? extends Value> args) {
        super(base, methodRef, args);
    }

    public boolean isImmediate() {
        return false;
    }
}
