/*
 * Rewrites a Jimple addition by rebuilding it over the rewritten operands; operand rewriting and
 * the least-upper-bound label come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.AddExpr;

public class AddOperationRewriter extends BinaryOperationRewriter<AddExpr> {

  public AddOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final AddExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected AddExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Add(op1, op2);
  }

}
