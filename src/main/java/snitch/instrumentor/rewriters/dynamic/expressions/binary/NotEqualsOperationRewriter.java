/*
 * Rewrites a Jimple inequality test by rebuilding it over the rewritten operands; operand
 * rewriting and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.NeExpr;

public class NotEqualsOperationRewriter extends BinaryOperationRewriter<NeExpr> {

  public NotEqualsOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final NeExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected NeExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.NotEqual(op1, op2);
  }

}
