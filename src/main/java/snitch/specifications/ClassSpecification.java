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

  /** The parser rejects a field specified twice before adding it. */
  public void addFieldSpecification(FieldSpecification spec) {
    fields.put(spec.getField().getName(), spec);
  }

  /** The parser rejects a method specified twice before adding it. */
  public void addMethodSpecification(MethodSpecification spec) {
    methods.put(spec.getSignature(), spec);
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
