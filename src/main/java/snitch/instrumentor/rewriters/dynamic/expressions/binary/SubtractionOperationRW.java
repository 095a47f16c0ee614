package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.SubExpr;

public class SubtractionOperationRW extends BinaryOperationRewriter<SubExpr> {
    /**
     * Binary op constructor.
     *
     * @param expressionRewriter Rewriting environment.
     * @param binaryOpExpr       Instrumented binary operation.
     * @param pc                 The current program-counter value.
     */
    public SubtractionOperationRW(ModuledExpressionRewriter expressionRewriter, SubExpr binaryOpExpr,
                                  YSecurityLabel pc) {
        super(expressionRewriter, binaryOpExpr, pc);
    }

    /**
     * Rebuilds the subtraction as op1 minus op2; operand order matters, since 5 - 3 is 2 while
     * swapping them would give -2.
     */
    @Override
    protected SubExpr instantiateValue(Value op1, Value op2) {
        return JimpleExpressions.Subtract(op1, op2);
    }
}
