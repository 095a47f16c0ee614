package snitch.specifications;

import java.util.HashMap;
import java.util.Map;

/** The class specifications of a program, by the binary name of the class (e.g. {@code a.b.Outer$Inner}). */
public class ProgramSpecification {
  private final Map<String, ClassSpecification> classes = new HashMap<>();

  /** @throws IllegalArgumentException if the class already has a specification. */
  public void addClassSpecification(ClassSpecification spec) {
    String name = spec.getSpecifiedClass().getName();
    if (classes.putIfAbsent(name, spec) != null)
      throw new IllegalArgumentException("class " + name + " is specified twice");
  }

  public boolean hasClassSpecification(String className) {
    return classes.containsKey(className);
  }

  public ClassSpecification getClassSpecification(String className) {
    return classes.get(className);
  }
}
