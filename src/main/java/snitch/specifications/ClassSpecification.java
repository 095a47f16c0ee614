package snitch.specifications;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

/**
 * The specification of one class: field specifications by field name, in the order they were added, and
 * method specifications by key {@code name(t1,t2)}.
 */
public class ClassSpecification {
  private final Class<?> specifiedClass;
  private final Map<String, FieldSpecification> fields = new LinkedHashMap<>();
  private final Map<String, MethodSpecification> methods = new LinkedHashMap<>();

  public ClassSpecification(Class<?> specifiedClass) {
    this.specifiedClass = Objects.requireNonNull(specifiedClass);
  }

  public Class<?> getSpecifiedClass() {
    return specifiedClass;
  }

  /** @throws IllegalArgumentException if the field already has a specification. */
  public void addFieldSpecification(FieldSpecification spec) {
    if (fields.putIfAbsent(spec.getField().getName(), spec) != null)
      throw new IllegalArgumentException("field " + spec.getField().getName() + " is specified twice");
  }

  /** @throws IllegalArgumentException if the method already has a specification. */
  public void addMethodSpecification(MethodSpecification spec) {
    if (methods.putIfAbsent(spec.getSignature(), spec) != null)
      throw new IllegalArgumentException("method " + spec.getSignature() + " is specified twice");
  }

  public boolean hasFieldSpecification(String fieldName) {
    return fields.containsKey(fieldName);
  }

  public FieldSpecification getFieldSpecification(String fieldName) {
    return fields.get(fieldName);
  }

  /** @return the field specifications, in the order they were added. */
  public Collection<FieldSpecification> getFieldSpecifications() {
    return Collections.unmodifiableCollection(fields.values());
  }

  /** @param key The method's {@code name(t1,t2)}, e.g. {@code deposit(int)}. */
  public boolean hasMethodSpecification(String key) {
    return methods.containsKey(key);
  }

  public MethodSpecification getMethodSpecification(String key) {
    return methods.get(key);
  }
}
