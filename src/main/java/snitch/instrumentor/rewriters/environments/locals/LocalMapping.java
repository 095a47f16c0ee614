/*
 * Stores the map from Soot locals to instrumented locals and serves as its own state object.
 * Because getState returns this, the defaults of LocalMappingOperations (hasLocal, map, localOf)
 * act directly on this instance's map.
 */
package snitch.instrumentor.rewriters.environments.locals;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import snitch.instrumentor.values.InstrumentedLocal;

import soot.Local;

public class LocalMapping implements LocalMappingOperations, LocalMappingState {
	
	// ******************************************************* [ BEGIN MEMBERS ] ******************************************** //
	
	private final Map<Local, InstrumentedLocal> localMapping;
	
	// ********************************************************* [ END MEMBERS ] ******************************************** //
	
	
	
	// ******************************************************** [ BEGIN ctor ] ********************************************** //
	
	public LocalMapping() {
		// Starts with a fresh empty HashMap, so a new instance has no bindings.
		this(new HashMap<>());
	}
	
	/**
	 * The given map is held as is, not copied, so bindings added through map() also appear in the
	 * caller's map and the other way round.
	 */
	public LocalMapping(Map<Local, InstrumentedLocal> map) {
		this.localMapping = map;
	}
	
	// ********************************************************* [ END ctor ] *********************************************** //


	
	// ******************************************************** [ BEGIN state ] ********************************************* //
	
	@Override
	public Map<Local, InstrumentedLocal> getLocalMapping() {
		return this.localMapping;
	}
	
	// ********************************************************* [ END state ] ********************************************** //
	
	
	
	// ************************************************* [ BEGIN state operations ] ***************************************** //
	
	@Override
	public Collection<? extends InstrumentedLocal> getLocals() {
		// Returns the map's values view, the instrumented side of each binding rather than the
		// Soot keys; as a live view it reflects later calls to map.
		return this.localMapping.values();
	}
	
	@Override
	public LocalMapping getState() {
		// Returning this lets the default methods reach getLocalMapping on this same instance.
		return this;
	}
	
	// ********************************************** [ END state operations ] ********************************************** //
	
}
