package snitch.instrumentor.utils.literals;

import soot.jimple.StringConstant;

/**
 * A {@link ValueConstructor} that creates a String literal.
 */
public class StringLiteral extends LiteralConstructor<String> {
  /**
   * Instantiate a new StringLiteral.
   */
  public StringLiteral(final String value) {
    // The type is the String class itself; the constant needs no setup code.
    super(String.class, StringConstant.v(value));
  }
}
