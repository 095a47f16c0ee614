package snitch.specifications.labels;

import java.util.Objects;

/** A label argument that is the value of a field declared in the specified class. */
public class FieldParameter implements LabelParameter {
  private final String name;
  private final Class<?> type;

  /**
   * @param name The field's name.
   * @param type The field's declared type.
   */
  public FieldParameter(String name, Class<?> type) {
    this.name = Objects.requireNonNull(name);
    this.type = Objects.requireNonNull(type);
  }

  public String getName() {
    return name;
  }

  @Override
  public Class<?> getParameterType() {
    return type;
  }

  @Override
  public <R, E> R accept(LabelParameterVisitor<R, E> visitor, E extra) {
    return visitor.visitFieldParameter(this, extra);
  }
}
