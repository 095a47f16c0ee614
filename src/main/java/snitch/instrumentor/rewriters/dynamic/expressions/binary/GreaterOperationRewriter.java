/*
 * Rewrites a Jimple greater-than test by rebuilding it over the rewritten operands; operand
 * rewriting and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.GtExpr;

public class GreaterOperationRewriter extends BinaryOperationRewriter<GtExpr> {

  public GreaterOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final GtExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected GtExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Greater(op1, op2);
  }

}
