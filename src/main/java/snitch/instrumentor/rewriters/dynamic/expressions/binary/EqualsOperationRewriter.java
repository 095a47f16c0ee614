/*
 * Rewrites a Jimple equality test by rebuilding it over the rewritten operands; operand rewriting
 * and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.EqExpr;

public class EqualsOperationRewriter extends BinaryOperationRewriter<EqExpr> {

  public EqualsOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final EqExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected EqExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Equal(op1, op2);
  }
}
