/*
 * Rewrites a Jimple less-than test by rebuilding it over the rewritten operands; operand rewriting
 * and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.LtExpr;

public class LesserOperationRewriter extends BinaryOperationRewriter<LtExpr> {

  public LesserOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final LtExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected LtExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Lesser(op1, op2);
  }

}
