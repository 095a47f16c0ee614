package snitch.instrumentor.utils.literals;

import soot.jimple.FloatConstant;

/**
 * A {@link ValueConstructor} that creates a float literal.
 */
public class FloatLiteral extends LiteralConstructor<Float> {
  /**
   * Construct a new FloatLiteral.
   */
  public FloatLiteral(final float value) {
    // The declared type is the primitive float, not the boxed Float class.
    super(Float.TYPE, FloatConstant.v(value));
  }
}
