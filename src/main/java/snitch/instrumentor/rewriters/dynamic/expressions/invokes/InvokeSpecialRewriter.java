/*
 * Rewrites a special call by rebuilding it on the rewritten receiver and arguments. Monitor setup
 * comes from the instance-call base and cleanup from the shared call rewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Local;
import soot.SootMethodRef;
import soot.jimple.Jimple;
import soot.jimple.SpecialInvokeExpr;

public class InvokeSpecialRewriter extends InstanceInvokeRewriter<SpecialInvokeExpr> {
    public InvokeSpecialRewriter(
            ModuledExpressionRewriter expressionRewriter,
            SpecialInvokeExpr specialInvoke,
            YSecurityLabel pc) {
        super(expressionRewriter, specialInvoke, pc);
    }

    @Override protected SpecialInvokeExpr instantiateValue(SootMethodRef method) {
        // Throws ClassCastException unless the rewritten receiver's value is a Local.
        return Jimple.v().newSpecialInvokeExpr((Local) base.getValue(), method, argumentsValues);
    }
}
