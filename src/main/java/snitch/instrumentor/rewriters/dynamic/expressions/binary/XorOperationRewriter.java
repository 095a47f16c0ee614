package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.XorExpr;

public class XorOperationRewriter extends BinaryOperationRewriter<XorExpr> {

    /**
     * Binary op constructor.
     *
     * @param expressionRewriter Rewriting environment.
     * @param binaryOpExpr       Instrumented binary operation.
     * @param pc                 The current program-counter value.
     */
    public XorOperationRewriter(ModuledExpressionRewriter expressionRewriter, XorExpr binaryOpExpr,
                                YSecurityLabel pc) {
        super(expressionRewriter, binaryOpExpr, pc);
    }

    /**
     * Rebuilds the exclusive or with operands in their original order, so the rewritten expression
     * mirrors the source: 6 ^ 3 is 5.
     */
    @Override
    protected XorExpr instantiateValue(Value op1, Value op2) {
        return JimpleExpressions.Xor(op1, op2);
    }
}
