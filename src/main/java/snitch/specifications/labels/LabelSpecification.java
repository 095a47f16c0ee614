package snitch.specifications.labels;

import java.util.List;
import java.util.Objects;

import snitch.labels.RuntimeLabel;

/** A label to build: a label class and the arguments of its constructor, in order. */
public class LabelSpecification {
  private final Class<? extends RuntimeLabel> labelClass;
  private final List<LabelParameter> arguments;

  public LabelSpecification(Class<? extends RuntimeLabel> labelClass, List<LabelParameter> arguments) {
    this.labelClass = Objects.requireNonNull(labelClass);
    this.arguments = List.copyOf(arguments);
  }

  public Class<? extends RuntimeLabel> getLabelClass() {
    return labelClass;
  }

  /** @return the constructor arguments, in order. */
  public List<LabelParameter> getArguments() {
    return arguments;
  }
}
