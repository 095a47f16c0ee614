/*
 * Forwards method-environment reads to the state object from getState, so a class gains these
 * accessors by supplying that one method.
 */
package snitch.instrumentor.rewriters.environments.method;

import snitch.instrumentor.values.SnitchLocal;

import soot.SootMethod;
import soot.Value;

public interface MethodEnvironmentOperations {

	// **************************************************** [ BEGIN default ] *************************************************** //
	
	public default SootMethod getMethod() {
		return this.getState().getMethod();
	}
	
	public default Value getMethodHandle() {
		return this.getState().getMethodHandle();
	}
	
	public default SnitchLocal getCallId() {
		return this.getState().getCallId();
	}
	
	public default SnitchLocal getThisLocal() {
		return this.getState().getThisLocal();
	}
	
	public default SnitchLocal getParameterLocal(int parameterIndex) {
		// Indexes the state's parameter array directly; an index outside 0 to count minus one,
		// such as 2 on a two-parameter method, throws ArrayIndexOutOfBoundsException.
		return this.getState().getParameterLocals()[parameterIndex];
	}
	
	// ***************************************************** [ END default ] **************************************************** //
	
	
	// ************************************************ [ BEGIN pseudo private ] ************************************************ //

	MethodEnvironmentState getState();

	// ************************************************* [ END pseudo private ] ************************************************* //
}
