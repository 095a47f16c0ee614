/*
 * Rewrites a Jimple or expression by rebuilding it over the rewritten operands; operand rewriting
 * and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.OrExpr;

public class OrOperationRewriter extends BinaryOperationRewriter<OrExpr> {

  public OrOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final OrExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected OrExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Or(op1, op2);
  }

}
