package snitch.monitor.language;

/**
 * A label expression evaluated by the monitor. Only named, as a type, by the legacy
 * {@code snitch.instrumentor.mirrors.MonitorMirror}; nothing on the live path builds one.
 */
public interface Expression {
}
