package snitch.instrumentor.utils.literals;

import soot.jimple.LongConstant;

/**
 * A {@link ValueConstructor} that creates a long literal.
 */
public class LongLiteral extends LiteralConstructor<Long> {
  /**
   * Create a new LongLiteral.
   */
  public LongLiteral(final long value) {
    // The declared type is the primitive long, not the boxed Long class.
    super(Long.TYPE, LongConstant.v(value));
  }
}
