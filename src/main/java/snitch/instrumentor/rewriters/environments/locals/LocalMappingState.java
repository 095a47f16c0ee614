/*
 * Supplies the mutable local map used by LocalMappingOperations and the collection of locals the
 * environment exposes.
 */
package snitch.instrumentor.rewriters.environments.locals;

import java.util.Collection;
import java.util.Map;

import snitch.instrumentor.values.InstrumentedLocal;

import soot.Local;

public interface LocalMappingState {

	Map<Local, InstrumentedLocal> getLocalMapping();
	
	Collection<? extends Local> getLocals();
	
	
}
