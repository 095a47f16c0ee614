package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.RemExpr;

public class RemainderOperationRW extends BinaryOperationRewriter<RemExpr> {

    /**
     * Binary op constructor.
     *
     * @param expressionRewriter Rewriting environment.
     * @param binaryOpExpr       Instrumented binary operation.
     * @param pc                 The current program-counter value.
     */
    public RemainderOperationRW(ModuledExpressionRewriter expressionRewriter, RemExpr binaryOpExpr,
                                YSecurityLabel pc) {
        super(expressionRewriter, binaryOpExpr, pc);
    }

    /**
     * Rebuilds the remainder keeping operand order, op1 being the dividend and op2 the divisor: -7
     * % 3 is -1, the result taking op1's sign.
     */
    @Override
    protected RemExpr instantiateValue(Value op1, Value op2) {
        return JimpleExpressions.Modulo(op1, op2);
    }
}
