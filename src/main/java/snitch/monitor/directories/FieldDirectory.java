package snitch.monitor.directories;

import java.util.Map;
import java.util.TreeMap;

/**
 * Maps field handles to the binary name of the field's declaring class and to the field's name.
 * Static and instance fields share one handle counter, so each directory has gaps.
 */
public abstract class FieldDirectory {
  /** Declaring class and field name of a handle. */
  record Field(String className, String fieldName) { }

  private final Map<Long, Field> fields = new TreeMap<>();

  FieldDirectory() {
  }

  /**
   * Registers a field. The instrumentor adds a field again each time it needs its handle; the last
   * add wins.
   * @param handle The field's handle.
   * @param className The binary name of the class declaring the field.
   * @param fieldName The field's name.
   */
  public synchronized void addField(long handle, String className, String fieldName) {
    fields.put(handle, new Field(className, fieldName));
  }

  /**
   * @param handle A field handle.
   * @return The binary name of the class declaring that field, or null if the handle is unknown.
   */
  public synchronized String getClassName(long handle) {
    Field field = fields.get(handle);
    return field == null ? null : field.className();
  }

  /**
   * @param handle A field handle.
   * @return The name of that field, or null if the handle is unknown.
   */
  public synchronized String getFieldName(long handle) {
    Field field = fields.get(handle);
    return field == null ? null : field.fieldName();
  }

  /** @return The registered fields, sorted by handle. */
  synchronized Map<Long, Field> fields() {
    return new TreeMap<>(fields);
  }
}
