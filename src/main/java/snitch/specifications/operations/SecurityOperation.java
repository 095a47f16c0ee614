package snitch.specifications.operations;

import java.util.Objects;

import snitch.specifications.labels.LabelSpecification;

/**
 * An operation together with the label it applies. NOP and UNDEFINED carry no label, every other operation
 * carries one.
 */
public class SecurityOperation {
  private final Operation operation;
  private final LabelSpecification label;

  /**
   * @param operation The operation.
   * @param label The label; null exactly when the operation is NOP or UNDEFINED.
   */
  public SecurityOperation(Operation operation, LabelSpecification label) {
    this.operation = Objects.requireNonNull(operation);
    this.label = label;
    if ((operation != Operation.NOP && operation != Operation.UNDEFINED) != (label != null))
      throw new IllegalArgumentException(operation + (label == null ? " needs a label" : " takes no label"));
  }

  public Operation getOperation() {
    return operation;
  }

  /** @return the specified label, or null for NOP and UNDEFINED. */
  public LabelSpecification getLabel() {
    return label;
  }

  /** @return whether the operation emits code, i.e. it is neither NOP nor UNDEFINED. */
  public boolean isUseful() {
    return operation != Operation.NOP && operation != Operation.UNDEFINED;
  }

  public boolean isUndefined() {
    return operation == Operation.UNDEFINED;
  }
}
