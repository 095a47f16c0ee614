/*
 * Rewrites a Jimple and expression by rebuilding it over the rewritten operands; operand rewriting
 * and the least-upper-bound label come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.AndExpr;

public class AndOperationRewriter extends BinaryOperationRewriter<AndExpr> {

  public AndOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final AndExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected AndExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.And(op1, op2);
  }

}
