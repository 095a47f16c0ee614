package snitch.specifications.labels;

/** An argument of a label: a field of the class, a method parameter, top or bottom. */
public interface LabelParameter {
  /** Calls the visitor's method for this kind of argument. */
  <R, E> R accept(LabelParameterVisitor<R, E> visitor, E extra);

  /** @return the Java type of the value passed to the label constructor. */
  Class<?> getParameterType();

  default boolean isTop() {
    return false;
  }

  default boolean isBottom() {
    return false;
  }
}
