/*
 * Describes the per-method data: the method, its handle value, the call-id, receiver and parameter
 * locals, and all of those locals as one collection.
 */
package snitch.instrumentor.rewriters.environments.method;

import java.util.Collection;

import snitch.instrumentor.values.SnitchLocal;

import soot.Local;
import soot.SootMethod;
import soot.Value;

public interface MethodEnvironmentState {

	SootMethod getMethod();

	Value getMethodHandle();
	
	SnitchLocal getCallId();
	
	SnitchLocal getThisLocal();
	
	SnitchLocal[] getParameterLocals();

	Collection<? extends Local> getLocals();

}
