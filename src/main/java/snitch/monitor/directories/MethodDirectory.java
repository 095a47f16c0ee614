package snitch.monitor.directories;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps method handles to the method's kind, declaring class and sub-signature without return type
 * (e.g. {@code run(int,java.lang.String)}).
 */
public class MethodDirectory {
  /** The kinds of methods, as written in the handles file. */
  enum Kind { CLINIT, INIT, STATIC, INSTANCE }

  /** Kind, declaring class and sub-signature of a handle. */
  record Method(Kind kind, String className, String subSignature) { }

  private final Map<Long, Method> methods = new TreeMap<>();

  MethodDirectory() {
  }

  /**
   * Registers the static initializer of a class.
   * @param handle The method's handle.
   * @param className The declaring class.
   */
  public void addStaticInitializer(long handle, String className) {
    add(handle, Kind.CLINIT, className, "<clinit>()");
  }

  /**
   * Registers a constructor.
   * @param handle The method's handle.
   * @param className The declaring class.
   * @param subSignature The sub-signature without return type.
   */
  public void addConstructor(long handle, String className, String subSignature) {
    add(handle, Kind.INIT, className, subSignature);
  }

  /**
   * Registers a static method.
   * @param handle The method's handle.
   * @param className The declaring class.
   * @param subSignature The sub-signature without return type.
   */
  public void addStaticMethod(long handle, String className, String subSignature) {
    add(handle, Kind.STATIC, className, subSignature);
  }

  /**
   * Registers an instance method.
   * @param handle The method's handle.
   * @param className The declaring class.
   * @param subSignature The sub-signature without return type.
   */
  public void addInstanceMethod(long handle, String className, String subSignature) {
    add(handle, Kind.INSTANCE, className, subSignature);
  }

  synchronized void add(long handle, Kind kind, String className, String subSignature) {
    methods.put(handle, new Method(kind, className, subSignature));
  }

  /**
   * @param handle A method handle.
   * @return The sub-signature of that method if it is an instance method, which virtual dispatch
   *     may replace by an override of the same sub-signature; null otherwise.
   */
  public synchronized String getDispatchSignature(long handle) {
    Method method = methods.get(handle);
    return method == null || method.kind() != Kind.INSTANCE ? null : method.subSignature();
  }

  /** @return The registered methods, sorted by handle. */
  synchronized Map<Long, Method> methods() {
    return new TreeMap<>(methods);
  }
}
