package snitch.instrumentor.utils.literals;

import soot.jimple.IntConstant;

/**
 * A {@link ValueConstructor} that creates a short literal. Shorts are implemented as integers
 * in jimple.
 */
public class ShortLiteral extends LiteralConstructor<Short> {
  /**
   * Instantiate a new ShortLiteral.
   */
  public ShortLiteral(final short value) {
    // The short widens to int with its sign kept, so -1 stays IntConstant -1.
    super(Short.TYPE, IntConstant.v(value));
  }
}
