package snitch.labels;

/**
 * A label whose place in the order depends on the run-time values it is built from.
 * (Contract placeholder: the label compilation work fills it.)
 */
public abstract class DependentLabel extends RuntimeLabel {
  protected DependentLabel(Object... parameters) {
  }

  /** Turns this label, built with no parameter, into the bottom of its class. */
  public final void initBottom() {
  }

  /** Turns this label, built with no parameter, into the top of its class. */
  public final void initTop() {
  }
}
