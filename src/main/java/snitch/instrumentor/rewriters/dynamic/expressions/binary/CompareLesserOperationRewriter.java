/*
 * Rewrites a Jimple cmpl expression, the floating-point comparison yielding -1, 0 or 1 and -1 when
 * either operand is NaN, over the rewritten operands.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.CmplExpr;

public class CompareLesserOperationRewriter extends BinaryOperationRewriter<CmplExpr> {

  public CompareLesserOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final CmplExpr binaryOpExpr,
      final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Built through JimpleExpressions.FPLesser, which returns a CmplExpr.
   */
  @Override
  protected CmplExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.FPLesser(op1, op2);
  }

}
