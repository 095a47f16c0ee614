package snitch.instrumentor.rewriters.environments.klass;

import java.util.Map;

import snitch.instrumentor.rewriters.environments.monitor.StructuresEnvironmentState;
import snitch.instrumentor.values.SecurityField;

import soot.SootField;

/**
 * The class-level state: the monitor structures, plus the security field of each instrumented field.
 */
public interface ClassEnvironmentState extends StructuresEnvironmentState {

	Map<SootField, SecurityField> getFieldMapping();

}
