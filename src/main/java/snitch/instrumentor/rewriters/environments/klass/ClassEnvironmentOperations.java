/*
 * Narrows the inherited getState to class-level state, so operations on a class environment see
 * the monitor structures and also the security field of each instrumented field.
 */
package snitch.instrumentor.rewriters.environments.klass;

import snitch.instrumentor.rewriters.environments.monitor.StructuresEnvironmentOperations;

public interface ClassEnvironmentOperations extends StructuresEnvironmentOperations {

	// ************************************************ [ BEGIN pseudo private ] ************************************************ //

	@Override
	ClassEnvironmentState getState();

	// ************************************************* [ END pseudo private ] ************************************************* //
}
