package snitch.instrumentor.utils.literals;

import soot.jimple.IntConstant;

/**
 * A {@link ValueConstructor} that creates an integer literal.
 */
public class IntLiteral extends LiteralConstructor<Integer> {
  /**
   * Instantiate a new IntLiteral constructor.
   */
  public IntLiteral(final int value) {
    // The declared type is the primitive int, not the boxed Integer class.
    super(Integer.TYPE, IntConstant.v(value));
  }
}
