/*
 * Covers the unsigned right shift (>>>) case of the binary-operation rewriters, where
 * BinaryOperationRewriter handles the shared rewriting and this class only rebuilds the Jimple
 * expression.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.UshrExpr;

public class UnsignedShiftRightOperationRewriter extends BinaryOperationRewriter<UshrExpr> {

    /**
     * Binary op constructor.
     *
     * @param expressionRewriter Rewriting environment.
     * @param binaryOpExpr       Instrumented binary operation.
     * @param pc                 The current program-counter value.
     */
    public UnsignedShiftRightOperationRewriter(ModuledExpressionRewriter expressionRewriter, UshrExpr binaryOpExpr,
                                               YSecurityLabel pc) {
        super(expressionRewriter, binaryOpExpr, pc);
    }

    @Override
    protected UshrExpr instantiateValue(Value op1, Value op2) {
        // Returns a new UshrExpr over the two operands passed in: op1 is the value being shifted
        // and op2 is the shift distance.
        return JimpleExpressions.UnsignedShiftRight(op1, op2);
    }
}
