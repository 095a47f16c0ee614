package snitch.monitor.directories;

/**
 * The handles of static fields.
 */
public class StaticFieldDirectory extends FieldDirectory {
  StaticFieldDirectory() {
  }
}
