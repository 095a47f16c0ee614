package snitch.instrumentor.utils.literals;

import soot.jimple.IntConstant;

/**
 * A {@link ValueConstructor} that creates a boolean literal. Booleans are implemented as integers
 * taking 0 or 1 as values in jimple.
 */
public class BooleanLiteral extends LiteralConstructor<Boolean> {
  /**
   * Instantiate a new BooleanLiteral.
   */
  public BooleanLiteral(final boolean value) {
    // Jimple has no boolean constant, so true is stored as IntConstant 1 and false as 0.
    super(Boolean.TYPE, IntConstant.v(value ? 1 : 0));
  }
}
