package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Local;
import soot.SootMethod;
import soot.jimple.InterfaceInvokeExpr;

/**
 * Rebuilds an interface call around the rewritten receiver and arguments.
 */
public class InvokeInterfaceRewriter extends InstanceInvokeRewriter<InterfaceInvokeExpr> {
    public InvokeInterfaceRewriter(
            ModuledExpressionRewriter expressionRewriter,
            InterfaceInvokeExpr interfaceInvoke,
            YSecurityLabel pc) {
        super(expressionRewriter, interfaceInvoke, pc);
    }

    @Override protected InterfaceInvokeExpr instantiateValue(SootMethod method) {
        // Jimple needs an invoke base to be a Local. The rewritten receiver must still be one, or
        // this cast fails.
        return JimpleExpressions.InvokeInterface((Local) base.getValue(), method, argumentsValues);
    }
}
