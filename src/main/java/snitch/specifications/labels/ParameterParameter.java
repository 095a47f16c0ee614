package snitch.specifications.labels;

import java.util.Objects;

/** A label argument that is the value of a parameter of the specified method. */
public class ParameterParameter implements LabelParameter {
  private final int index;
  private final Class<?> type;

  /**
   * @param index The parameter's index, from 0, not counting {@code this}.
   * @param type The parameter's declared type.
   */
  public ParameterParameter(int index, Class<?> type) {
    this.index = index;
    this.type = Objects.requireNonNull(type);
  }

  public int getIndex() {
    return index;
  }

  @Override
  public Class<?> getParameterType() {
    return type;
  }

  @Override
  public <R, E> R accept(LabelParameterVisitor<R, E> visitor, E extra) {
    return visitor.visitParameterParameter(this, extra);
  }
}
