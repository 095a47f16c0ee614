/*
 * Rewrites a Jimple cmp expression, the long comparison yielding -1, 0 or 1, over the rewritten
 * operands; labelling comes from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.CmpExpr;

public class CompareOperationRewriter extends BinaryOperationRewriter<CmpExpr> {

  public CompareOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final CmpExpr binaryOpExpr,
      final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Built through JimpleExpressions.FPEqual, which returns a CmpExpr.
   */
  @Override
  protected CmpExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.FPEqual(op1, op2);
  }
}
