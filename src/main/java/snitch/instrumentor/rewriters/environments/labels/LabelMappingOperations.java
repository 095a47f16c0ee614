/*
 * Keeps a record from instrumented locals to label locals in a map that the implementing class
 * supplies through getState. The interface holds no state itself, so every default method reads
 * and writes the one map returned by getLabelMapping. A local can be bound once and then looked
 * up; binding it again or reading a local that was never bound throws.
 */
package snitch.instrumentor.rewriters.environments.labels;

import java.util.Map;

import snitch.instrumentor.rewriters.environments.internal.exceptions.BoundLocalException;
import snitch.instrumentor.rewriters.environments.internal.exceptions.UnboundLocalException;
import snitch.instrumentor.values.InstrumentedLocal;
import snitch.instrumentor.values.LabelLocal;

public interface LabelMappingOperations {
	
	// **************************************************** [ BEGIN default ] *************************************************** //
	
	public default boolean hasLabel(InstrumentedLocal l) {
		return mapping().containsKey(l);
	}
	
	public default void map(InstrumentedLocal local, LabelLocal label) {
		Map<InstrumentedLocal, LabelLocal> mapping = this.mapping();
		// Refusing an existing key keeps each local bound to its first label: a second call for
		// the same local throws BoundLocalException and leaves the earlier entry in place.
		if(mapping.containsKey(local)) {
			throw new BoundLocalException(local);
		}
		mapping.put(local, label);
	}
	
	public default LabelLocal labelOf(InstrumentedLocal l) {
		LabelLocal label = null;
		// A missing key and a key stored with a null label both give null here, so both throw
		// UnboundLocalException, even though hasLabel reports true for the second case.
		if((label = this.mapping().get(l)) == null) {
			throw new UnboundLocalException(l);
		}
		return label;
	}
	
	// ***************************************************** [ END default ] **************************************************** //
	
	
	// **************************************************** [ BEGIN private ] *************************************************** //
	
	private Map<InstrumentedLocal, LabelLocal> mapping() {
		return this.getState().getLabelMapping();
	}
	
	// ***************************************************** [ END private ] **************************************************** //
	
	
	// ************************************************ [ BEGIN pseudo private ] ************************************************ //
	
	LabelMappingState getState();
	
	// ************************************************* [ END pseudo private ] ************************************************* //

}
