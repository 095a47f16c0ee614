/*
 * Common base for security levels: it only reports whether a level is immediate.
 */
package snitch.instrumentor.values.security;

public interface YSecurityLevel {
    boolean isImmediate();
}
