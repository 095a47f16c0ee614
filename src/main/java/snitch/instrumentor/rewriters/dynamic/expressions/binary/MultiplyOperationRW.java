/*
 * Rewrites a Jimple multiplication by rebuilding it over the rewritten operands; operand rewriting
 * and labelling come from BinaryOperationRewriter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.MulExpr;

public class MultiplyOperationRW extends BinaryOperationRewriter<MulExpr> {

  public MultiplyOperationRW(final ModuledExpressionRewriter expressionRewriter, final MulExpr binaryOpExpr, final YSecurityLabel pc) {
    super(expressionRewriter, binaryOpExpr, pc);
  }

  /**
   * Called from the superclass constructor with the already rewritten operands.
   */
  @Override
  protected MulExpr instantiateValue(Value op1, Value op2) {
    return JimpleExpressions.Multiply(op1, op2);
  }

}
