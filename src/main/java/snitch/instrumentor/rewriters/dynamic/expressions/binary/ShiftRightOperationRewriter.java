package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.ShrExpr;

public class ShiftRightOperationRewriter extends BinaryOperationRewriter<ShrExpr> {

    /**
     * Binary op constructor.
     *
     * @param expressionRewriter Rewriting environment.
     * @param binaryOpExpr       Instrumented binary operation.
     * @param pc                 The current program-counter value.
     */
    public ShiftRightOperationRewriter(ModuledExpressionRewriter expressionRewriter, ShrExpr binaryOpExpr,
                                       YSecurityLabel pc) {
        super(expressionRewriter, binaryOpExpr, pc);
    }

    /**
     * Arithmetic shift of op1 by op2: the sign bit is copied in from the left, so -8 >> 1 is -4,
     * unlike the unsigned variant.
     */
    @Override
    protected ShrExpr instantiateValue(Value op1, Value op2) {
        return JimpleExpressions.ShiftRight(op1, op2);
    }
}
