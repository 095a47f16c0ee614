/*
 * Marks a Soot value as a security level and says whether that level is immediate.
 */
package snitch.instrumentor.values;

import soot.Value;

public interface ZZSecurityLevel extends Value {
    boolean isImmediate();
}
