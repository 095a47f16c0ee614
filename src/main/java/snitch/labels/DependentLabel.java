package snitch.labels;

import java.util.Arrays;

/**
 * A label whose place in the order depends on the run-time values it is built from.
 * Within one dependent label class, ⊥ (the no-arg constructor, or {@link #initBottom()}) is below every label,
 * ⊤ ({@link #initTop()}) is above every label, and two labels built from values are ordered only when their values
 * are equal. Across classes, the lattice of label classes decides (see {@link RuntimeLabel}).
 */
public abstract class DependentLabel extends RuntimeLabel {

  /** Where a label stands within its class. */
  private enum Level { BOTTOM, VALUES, TOP }

  private final Object[] parameters;
  private Level level;

  /**
   * @param parameters The values this label depends on; none gives the ⊥ of the class.
   */
  protected DependentLabel(Object... parameters) {
    this.parameters = parameters;
    level = parameters.length == 0 ? Level.BOTTOM : Level.VALUES;
  }

  /** Turns this label, built with no parameter, into the bottom of its class. */
  public final void initBottom() {
    level = Level.BOTTOM;
  }

  /** Turns this label, built with no parameter, into the top of its class. */
  public final void initTop() {
    level = Level.TOP;
  }

  @Override
  public boolean isLowerOrEqualTo(RuntimeLabel other) {
    if (other.getClass() != getClass())
      return super.isLowerOrEqualTo(other);
    DependentLabel that = (DependentLabel) other;
    return level == Level.BOTTOM || that.level == Level.TOP
        || level == Level.VALUES && that.level == Level.VALUES && Arrays.equals(parameters, that.parameters);
  }

  @Override
  public boolean isBottom() {
    return level == Level.BOTTOM && super.isBottom();
  }

  @Override
  public String toString() {
    return getClass().getName() + (level == Level.VALUES ? Arrays.toString(parameters) : "(" + level + ")");
  }

  /** Two labels of one class built from different values join to the ⊤ of that class. */
  @Override
  public RuntimeLabel join(RuntimeLabel other) {
    if (other.getClass() != getClass() || isLowerOrEqualTo(other) || other.isLowerOrEqualTo(this))
      return super.join(other);
    DependentLabel top = (DependentLabel) newLabel(getClass().getName());
    top.initTop();
    return top;
  }
}
