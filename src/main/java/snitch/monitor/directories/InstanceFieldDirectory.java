package snitch.monitor.directories;

/**
 * The handles of instance fields.
 */
public class InstanceFieldDirectory extends FieldDirectory {
  InstanceFieldDirectory() {
  }
}
