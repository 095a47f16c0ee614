package snitch.specifications;

import java.util.Arrays;
import java.util.Objects;

/**
 * The specification of a method or constructor: a security type per parameter and one for the return value.
 * Parameters and the return value without a clause have an UNDEFINED security type.
 */
public class MethodSpecification {
  private final String signature;
  private final SecurityType[] parameterTypes;
  private final SecurityType returnType;

  /**
   * @param signature The key {@code name(t1,t2)}, e.g. {@code deposit(int)} or {@code <init>(java.lang.String)}.
   * @param parameterTypes The security type of each parameter, in order.
   * @param returnType The security type of the return value.
   */
  public MethodSpecification(String signature, SecurityType[] parameterTypes, SecurityType returnType) {
    this.signature = Objects.requireNonNull(signature);
    this.parameterTypes = parameterTypes.clone();
    Arrays.stream(this.parameterTypes).forEach(Objects::requireNonNull);
    this.returnType = Objects.requireNonNull(returnType);
  }

  /** @return the key {@code name(t1,t2)}, as {@code getSubSignature().split(" ")[1]} gives it in Soot. */
  public String getSignature() {
    return signature;
  }

  /**
   * @param index The parameter index, from 0, not counting {@code this}.
   * @return the parameter's security type, never null.
   * @throws IndexOutOfBoundsException if the method has no such parameter.
   */
  public SecurityType getParameterTypeByIndex(int index) {
    return parameterTypes[index];
  }

  /** @return the return value's security type, never null. */
  public SecurityType getReturnType() {
    return returnType;
  }
}
