package snitch.specifications;

import java.util.Objects;

import snitch.specifications.operations.Operation;
import snitch.specifications.operations.SecurityOperation;

/** The security type of a field, a method parameter or a method's return value. */
public class SecurityType {
  private static final SecurityType UNDEFINED = new SecurityType(new SecurityOperation(Operation.UNDEFINED, null));

  private final SecurityOperation operation;

  public SecurityType(SecurityOperation operation) {
    this.operation = Objects.requireNonNull(operation);
  }

  /** @return the security type of a parameter or return value that has no clause. */
  public static SecurityType undefined() {
    return UNDEFINED;
  }

  /** @return the operation, never null. */
  public SecurityOperation getOperation() {
    return operation;
  }
}
