package snitch.instrumentor.utils.literals;

import soot.jimple.IntConstant;

/**
 * A {@link ValueConstructor} that creates a byte literal. Bytes are implemented as integers
 * in jimple.
 */
public class ByteLiteral extends LiteralConstructor<Byte> {
  /**
   * Instantiate a new ByteLiteral.
   */
  public ByteLiteral(final byte value) {
    // The byte widens to int with its sign kept, so -1 stays IntConstant -1.
    super(Byte.TYPE, IntConstant.v(value));
  }
}
