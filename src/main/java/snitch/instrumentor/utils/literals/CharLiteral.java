package snitch.instrumentor.utils.literals;

import soot.jimple.IntConstant;

/**
 * A {@link ValueConstructor} that creates a character literal. Characters are implemented as
 * integers in jimple.
 */
public class CharLiteral extends LiteralConstructor<Character> {
  /**
   * Instantiate a new CharLiteral.
   */
  public CharLiteral(final char value) {
    // The char widens to its unsigned code, so 'A' becomes IntConstant 65.
    super(Character.TYPE, IntConstant.v(value));
  }
}
