package snitch.compiler;

/**
 * Thrown when a compilation fails: a source does not compile, a processor reports an error, or there is no source.
 */
public class MalformedSourceException extends Exception {
  /** @param message The compiler's error diagnostics. */
  public MalformedSourceException(String message) {
    super(message);
  }
}
