package snitch.monitor.directories;

import java.util.Set;
import java.util.TreeSet;

/**
 * The names of the instrumented classes, as the instrumentor registers them.
 */
public class ClassDirectory {
  private final Set<String> names = new TreeSet<>();

  ClassDirectory() {
  }

  /**
   * @param name The name of an instrumented class. Adding it again changes nothing.
   */
  public synchronized void addClass(String name) {
    names.add(name);
  }

  /** @return The registered names, sorted. */
  synchronized Set<String> names() {
    return new TreeSet<>(names);
  }
}
