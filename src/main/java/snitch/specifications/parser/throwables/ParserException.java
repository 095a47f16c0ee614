package snitch.specifications.parser.throwables;

/** A .spec file that is malformed or that does not match the classes it names. */
public class ParserException extends Exception {
  /**
   * @param line The line of the error, from 1.
   * @param column The column of the error, from 1.
   * @param message What is wrong.
   */
  public ParserException(int line, int column, String message) {
    super("line " + line + ":" + column + ": " + message);
  }
}
