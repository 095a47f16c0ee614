package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.ShlExpr;

public class ShiftLeftOperationRewriter extends BinaryOperationRewriter<ShlExpr> {

    /**
     * Binary op constructor.
     *
     * @param expressionRewriter Rewriting environment.
     * @param binaryOpExpr       Instrumented binary operation.
     * @param pc                 The current program-counter value.
     */
    public ShiftLeftOperationRewriter(ModuledExpressionRewriter expressionRewriter, ShlExpr binaryOpExpr,
                                      YSecurityLabel pc) {
        super(expressionRewriter, binaryOpExpr, pc);
    }

    /**
     * Builds the shift from op1, the value shifted, and op2, the distance; swapping them changes
     * the result, as 1 << 3 is 8 but 3 << 1 is 6.
     */
    @Override
    protected ShlExpr instantiateValue(Value op1, Value op2) {
        return JimpleExpressions.ShiftLeft(op1, op2);
    }
}
