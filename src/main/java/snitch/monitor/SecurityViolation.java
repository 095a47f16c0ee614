package snitch.monitor;

/**
 * Thrown by the {@link Monitor} when a check fails: an illegal flow is stopped. It is an
 * {@link Error}, so a program's {@code catch (Exception e)} cannot swallow it.
 */
public class SecurityViolation extends Error {
  private static final long serialVersionUID = 1L;

  /**
   * @param message Names the failed check and the labels it compared.
   */
  public SecurityViolation(String message) {
    super(message);
  }
}
