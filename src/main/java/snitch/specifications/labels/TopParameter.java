package snitch.specifications.labels;

/** The sole argument of a dependent label that stands for the top of its class. */
public class TopParameter implements LabelParameter {
  @Override
  public boolean isTop() {
    return true;
  }

  /** @throws UnsupportedOperationException always: top passes no value. */
  @Override
  public Class<?> getParameterType() {
    throw new UnsupportedOperationException("top has no parameter type");
  }

  @Override
  public <R, E> R accept(LabelParameterVisitor<R, E> visitor, E extra) {
    return visitor.visitTopParameter(this, extra);
  }
}
