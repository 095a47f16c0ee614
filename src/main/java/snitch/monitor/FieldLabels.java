/*
 * Turns a numeric field handle into a class and a field name through the static or instance field
 * directory. It then finds that class and caches the reflective label getter and setter and
 * whether the field is final. Reads and writes call those accessors, or use maps kept here when
 * they are absent. Static and instance fields have separate caches and separate fallback maps.
 */
package snitch.monitor;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Supplier;

import snitch.labels.RuntimeLabel;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.monitor.directories.FieldDirectory;

/**
 * Reads and writes field labels where the instrumentor put them: behind the accessors
 * {@code get$label$f()} and {@code set$label$f(RuntimeLabel)} of the field's class, found through
 * the handle's entry in the directories. A field with no such accessor (a library field) has its
 * label kept here: per handle for a static field; per handle, joined over all objects, for an
 * instance field.
 */
final class FieldLabels {
  /** A field's class and accessors; no class or accessor if there are none. */
  private record Access(Class<?> owner, Method getter, Method setter, boolean isFinal) { }

  /**
   * Used when the declaring class cannot be found: with no accessors, reads and writes use the
   * fallback maps, and the field counts as not final.
   */
  private static final Access NONE = new Access(null, null, null, false);

  /**
   * Asked on every cache miss, not at construction.
   */
  private final Supplier<DirectoryKeeper> directories;
  private final Map<Long, Access> statics = new ConcurrentHashMap<>();
  private final Map<Long, Access> instances = new ConcurrentHashMap<>();
  private final Map<Long, RuntimeLabel> staticLabels = new ConcurrentHashMap<>();
  /**
   * Keyed by handle alone, so labels written for one such field from different objects share one
   * entry.
   */
  private final Map<Long, RuntimeLabel> instanceLabels = new ConcurrentHashMap<>();

  FieldLabels(Supplier<DirectoryKeeper> directories) {
    this.directories = directories;
  }

  RuntimeLabel getStatic(long handle) {
    Access access = staticAccess(handle);
    // Without a getter, this is null until a label has been set for the handle.
    return access.getter == null ? staticLabels.get(handle) : (RuntimeLabel) invoke(access.getter, null);
  }

  void setStatic(long handle, RuntimeLabel label) {
    Access access = staticAccess(handle);
    // Without a setter, a null label removes the kept entry, since ConcurrentHashMap takes no null
    // values; any other label replaces the old one.
    if (access.setter != null)
      invoke(access.setter, null, label);
    else if (label == null)
      staticLabels.remove(handle);
    else
      staticLabels.put(handle, label);
  }

  boolean isFinalStatic(long handle) {
    return staticAccess(handle).isFinal;
  }

  RuntimeLabel getInstance(long handle, Object instance) {
    Access access = instanceAccess(handle, instance);
    return access.getter == null ? instanceLabels.get(handle) : (RuntimeLabel) invoke(access.getter, instance);
  }

  void setInstance(long handle, Object instance, RuntimeLabel label) {
    Access access = instanceAccess(handle, instance);
    // Without a setter, labels only grow: writing A from one object and then B from another leaves
    // the deep label of A joined with that of B for every object. A null label is ignored.
    if (access.setter != null)
      invoke(access.setter, instance, label);
    else if (label != null)
      instanceLabels.merge(handle, Labels.deep(label), Labels::join);
  }

  boolean isFinalInstance(long handle, Object instance) {
    return instanceAccess(handle, instance).isFinal;
  }

  private Access staticAccess(long handle) {
    Access access = statics.get(handle);
    if (access != null)
      return access;
    FieldDirectory directory = directories.get().getStaticFieldDirectory();
    access = resolve(load(className(directory, handle)), directory.getFieldName(handle));
    statics.put(handle, access);
    return access;
  }

  private Access instanceAccess(long handle, Object instance) {
    Access access = instances.get(handle);
    // The cached entry is reused only while the instance belongs to its declaring class; otherwise
    // the handle is resolved again and the cache replaced.
    if (access != null && (access.owner == null || access.owner.isInstance(instance)))
      return access;
    FieldDirectory directory = directories.get().getInstanceFieldDirectory();
    String className = className(directory, handle);
    Class<?> owner = instance.getClass();
    // Walks up from the object's runtime class, comparing names, until it reaches the class the
    // directory names; this gives null if no superclass matches.
    while (owner != null && !owner.getName().equals(className))
      owner = owner.getSuperclass();
    access = resolve(owner, directory.getFieldName(handle));
    // A failed walk is not cached, so the next object tries again.
    if (owner != null)
      instances.put(handle, access);
    return access;
  }

  /** @return The class declaring the field; the instrumentor gave a handle to every field, so it is known. */
  private static String className(FieldDirectory directory, long handle) {
    String className = directory.getClassName(handle);
    // A null name means the directory does not know the handle; the message names the system
    // property that points to the handles file.
    if (className == null)
      throw new IllegalStateException("Unknown field handle " + handle + ": name the handles file with -D"
          + FlowMonitor.HANDLES_PROPERTY + "=FILE");
    return className;
  }

  private static Class<?> load(String className) {
    // Tries the context class loader, then this class's loader, without running static
    // initialisers; returns null if neither finds the class.
    for (ClassLoader loader : new ClassLoader[] {Thread.currentThread().getContextClassLoader(),
        FieldLabels.class.getClassLoader()})
      try {
        return Class.forName(className, false, loader);
      } catch (ClassNotFoundException e) {
        // try the next loader
      }
    return null;
  }

  private static Access resolve(Class<?> owner, String field) {
    if (owner == null)
      return NONE;
    boolean isFinal;
    try {
      // getDeclaredField ignores superclasses, so a field not declared in the owner itself counts
      // as not final.
      isFinal = Modifier.isFinal(owner.getDeclaredField(field).getModifiers());
    } catch (NoSuchFieldException e) {
      isFinal = false;
    }
    // Either accessor may be absent and is then null.
    return new Access(owner, method(owner, "get$label$" + field), method(owner, "set$label$" + field, RuntimeLabel.class),
        isFinal);
  }

  private static Method method(Class<?> owner, String name, Class<?>... parameters) {
    try {
      Method method = owner.getDeclaredMethod(name, parameters);
      method.setAccessible(true);
      return method;
    } catch (NoSuchMethodException e) {
      return null;
    }
  }

  private static Object invoke(Method method, Object instance, Object... arguments) {
    try {
      return method.invoke(instance, arguments);
    } catch (InvocationTargetException e) {
      // Rethrows the accessor's own runtime exception or error unchanged; other causes are
      // wrapped.
      if (e.getCause() instanceof RuntimeException runtime)
        throw runtime;
      if (e.getCause() instanceof Error error)
        throw error;
      throw new IllegalStateException(e.getCause());
    } catch (IllegalAccessException e) {
      throw new IllegalStateException(e);
    }
  }
}
