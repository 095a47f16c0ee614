/*
 * Rewrites a Jimple greater-or-equal test by rebuilding it over the rewritten operands; operand
 * rewriting and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.GeExpr;

public class GreaterEqualsOperationRewriter extends BinaryOperationRewriter<GeExpr> {

  public GreaterEqualsOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final GeExpr binaryOpExpr,
      final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected GeExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.GreaterEqual(op1, op2);
  }

}
