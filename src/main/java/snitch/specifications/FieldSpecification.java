package snitch.specifications;

import java.lang.reflect.Field;
import java.util.Objects;

/** The specification of a field: its fixed label. */
public class FieldSpecification {
  private final Field field;
  private final SecurityType securityType;

  /**
   * @param field The field, declared in the specified class.
   * @param securityType Its security type.
   */
  public FieldSpecification(Field field, SecurityType securityType) {
    this.field = Objects.requireNonNull(field);
    this.securityType = Objects.requireNonNull(securityType);
  }

  public Field getField() {
    return field;
  }

  public SecurityType getSecurityType() {
    return securityType;
  }
}
