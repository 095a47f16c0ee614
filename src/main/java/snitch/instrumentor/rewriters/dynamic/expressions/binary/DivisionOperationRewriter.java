/*
 * Rewrites a Jimple division by rebuilding it over the rewritten operands; the result label is the
 * operands' least upper bound from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.DivExpr;

public class DivisionOperationRewriter extends BinaryOperationRewriter<DivExpr> {

  public DivisionOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final DivExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected DivExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Divide(op1, op2);
  }
}
