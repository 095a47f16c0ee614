package snitch.instrumentor.utils.literals;

import soot.jimple.DoubleConstant;

/**
 * A {@link ValueConstructor} that creates a double literal.
 */
public class DoubleLiteral extends LiteralConstructor<Double> {
  /**
   * Instantiate a new DoubleLiteral.
   */
  public DoubleLiteral(final double value) {
    // The declared type is the primitive double, not the boxed Double class.
    super(Double.TYPE, DoubleConstant.v(value));
  }
}
