/*
 * Keeps the table from each instrumented local to its label local, and returns itself as the state
 * of its operations.
 */
package snitch.instrumentor.rewriters.environments.labels;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import snitch.instrumentor.values.InstrumentedLocal;
import snitch.instrumentor.values.LabelLocal;

/**
 * Holds the InstrumentedLocal-to-LabelLocal table and is its own state for the default operations.
 */
public class LabelMapping implements LabelMappingOperations, LabelMappingState {

	private final Map<InstrumentedLocal, LabelLocal> labelMapping = new HashMap<>();

	@Override
	public Map<InstrumentedLocal, LabelLocal> getLabelMapping() {
		return this.labelMapping;
	}

	@Override
	public Collection<LabelLocal> getLocals() {
		// This is the map's live values view: label locals added later show up, and a label local
		// shared by two keys appears twice.
		return this.labelMapping.values();
	}

	@Override
	public LabelMapping getState() {
		return this;
	}
}
