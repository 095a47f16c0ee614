package snitch.specifications.labels;

/** The sole argument of a dependent label that stands for the bottom of its class. */
public class BottomParameter implements LabelParameter {
  @Override
  public boolean isBottom() {
    return true;
  }

  /** @throws UnsupportedOperationException always: bottom passes no value. */
  @Override
  public Class<?> getParameterType() {
    throw new UnsupportedOperationException("bottom has no parameter type");
  }

  @Override
  public <R, E> R accept(LabelParameterVisitor<R, E> visitor, E extra) {
    return visitor.visitBottomParameter(this, extra);
  }
}
