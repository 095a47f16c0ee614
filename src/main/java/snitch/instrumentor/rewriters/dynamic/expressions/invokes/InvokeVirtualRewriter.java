package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Local;
import soot.SootMethodRef;
import soot.jimple.Jimple;
import soot.jimple.VirtualInvokeExpr;

/**
 * Rebuilds a virtual call around the rewritten receiver and arguments.
 */
public class InvokeVirtualRewriter extends InstanceInvokeRewriter<VirtualInvokeExpr> {
    public InvokeVirtualRewriter(
            ModuledExpressionRewriter expressionRewriter,
            VirtualInvokeExpr virtualInvoke,
            YSecurityLabel pc) {
        super(expressionRewriter, virtualInvoke, pc);
    }

    @Override protected VirtualInvokeExpr instantiateValue(SootMethodRef method) {
        // Jimple needs an invoke base to be a Local. The rewritten receiver must still be one, or
        // this cast fails.
        return Jimple.v().newVirtualInvokeExpr((Local) base.getValue(), method, argumentsValues);
    }
}
