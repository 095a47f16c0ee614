/*
 * Binds each Soot local to one instrumented local in a map reached through getState, which the
 * implementing class must provide. Every default goes through the private mapping helper, so all
 * of them share that one map. Binding is first-wins and lookups of unbound locals fail rather than
 * return null.
 */
package snitch.instrumentor.rewriters.environments.locals;

import java.util.Map;

import snitch.instrumentor.rewriters.environments.internal.exceptions.BoundLocalException;
import snitch.instrumentor.rewriters.environments.internal.exceptions.UnboundLocalException;
import snitch.instrumentor.values.InstrumentedLocal;

import soot.Local;

public interface LocalMappingOperations {

	// **************************************************** [ BEGIN default ] *************************************************** //
	
	public default boolean hasLocal(Local l) {
		return mapping().containsKey(l);
	}

	public default void map(Local l, InstrumentedLocal sl) {
		Map<Local, InstrumentedLocal> mapping = this.mapping();
		// A second map call for the same local throws BoundLocalException and keeps the earlier
		// entry unchanged.
		if (mapping.containsKey(l)) {
			throw new BoundLocalException(l);
		}
		mapping.put(l, sl);
	}

	public default InstrumentedLocal localOf(Local l) {
		InstrumentedLocal sl = null;
		// Null from get covers both an absent key and a key stored with a null value; either way
		// UnboundLocalException is thrown, while hasLocal would still return true in the second
		// case.
		if ((sl = this.mapping().get(l)) == null) {
			throw new UnboundLocalException(l);
		}
		return sl;
	}

	// ***************************************************** [ END default ] **************************************************** //

	// **************************************************** [ BEGIN private ] *************************************************** //

	private Map<Local, InstrumentedLocal> mapping() {
		return this.getState().getLocalMapping();
	}

	// ***************************************************** [ END private ] **************************************************** //

	// ************************************************ [ BEGIN pseudo private ] ************************************************ //

	LocalMappingState getState();

	// ************************************************* [ END pseudo private ] ************************************************* //
}
