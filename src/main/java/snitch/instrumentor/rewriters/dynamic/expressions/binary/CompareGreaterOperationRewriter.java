/*
 * Rewrites a Jimple cmpg expression, the floating-point comparison yielding -1, 0 or 1 and 1 when
 * either operand is NaN, over the rewritten operands.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.CmpgExpr;

public class CompareGreaterOperationRewriter extends BinaryOperationRewriter<CmpgExpr> {

  public CompareGreaterOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final CmpgExpr binaryOpExpr,
      final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Built through JimpleExpressions.FPGreater, which returns a CmpgExpr.
   */
  @Override
  protected CmpgExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.FPGreater(op1, op2);
  }

}
