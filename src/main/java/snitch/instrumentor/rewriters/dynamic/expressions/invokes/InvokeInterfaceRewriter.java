/*
 * Rewrites an interface call by rebuilding it on the rewritten receiver and arguments. Monitor
 * setup comes from the instance-call base and cleanup from the shared call rewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Local;
import soot.SootMethodRef;
import soot.jimple.Jimple;
import soot.jimple.InterfaceInvokeExpr;

public class InvokeInterfaceRewriter extends InstanceInvokeRewriter<InterfaceInvokeExpr> {
    public InvokeInterfaceRewriter(
            ModuledExpressionRewriter expressionRewriter,
            InterfaceInvokeExpr interfaceInvoke,
            YSecurityLabel pc) {
        super(expressionRewriter, interfaceInvoke, pc);
    }

    @Override protected InterfaceInvokeExpr instantiateValue(SootMethodRef method) {
        // Throws ClassCastException unless the rewritten receiver's value is a Local.
        return Jimple.v().newInterfaceInvokeExpr((Local) base.getValue(), method, argumentsValues);
    }
}
