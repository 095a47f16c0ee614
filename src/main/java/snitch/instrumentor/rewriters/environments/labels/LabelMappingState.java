/*
 * Exposes the mutable label map that LabelMappingOperations reads and writes, and the locals the
 * environment holds.
 */
package snitch.instrumentor.rewriters.environments.labels;

import java.util.Collection;
import java.util.Map;

import snitch.instrumentor.values.InstrumentedLocal;
import snitch.instrumentor.values.LabelLocal;

import soot.Local;

public interface LabelMappingState {
	
	Map<InstrumentedLocal, LabelLocal> getLabelMapping();

	Collection<? extends Local> getLocals();

}
