/*
 * Base for rewriting calls that have a receiver. Its constructor passes the call's receiver to the
 * shared call rewriter, so the receiver is rewritten under pc along with the arguments. Its setup
 * step asks the monitor to prepare an instance call from the method handle, the receiver's label,
 * the argument labels and pc.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.jimple.InstanceInvokeExpr;
import soot.jimple.LongConstant;

abstract class InstanceInvokeRewriter<T extends InstanceInvokeExpr> extends InvokeRewriter<InstanceInvokeExpr> {
    public InstanceInvokeRewriter(ModuledExpressionRewriter expressionRewriter, T instanceInvoke, YSecurityLabel pc) {
        super(expressionRewriter, instanceInvoke, instanceInvoke.getBase(), pc);
    }

    @Override protected Writing<OmniWriter, OmniWriter> setupCall() {
        // The handle is looked up from the resolved method of the rebuilt call each time setup
        // code is written, not once at construction.
        LongConstant handle = SootConstant.Long(
                mEnv.getClassEnvironment().getProgramEnvironment().handleOf(value.getMethod()));
        return $ -> $
                .monitor().ZprepareInstanceCall(handle, (YSecurityLabel) base.getSecurityLevel(), argumentsLabels, pc)
                .close();
    }
}
