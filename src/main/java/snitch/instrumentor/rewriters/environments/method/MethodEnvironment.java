/*
 * Builds the per-method locals used when instrumenting one Soot method: a long call-id local, a
 * receiver local for instance methods, one local per parameter, and a long constant holding the
 * method's handle from the shared method directory. All are created once in the constructor and
 * never reassigned. getState returns this, so the MethodEnvironmentOperations defaults read these
 * same fields, and getLocals gathers the created locals into one set.
 */
package snitch.instrumentor.rewriters.environments.method;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import snitch.instrumentor.rewriters.environments.monitor.StructuresEnvironmentState;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.SnitchLocal;

import soot.Local;
import soot.SootMethod;
import soot.Value;

public class MethodEnvironment implements MethodEnvironmentOperations, MethodEnvironmentState {
	
	// ******************************************************** [ BEGIN MEMBERS ] ***************************************** //
	
	private final SootMethod method;
	/**
	 * Long constant of the handle the method directory gives this method, computed once at
	 * construction.
	 */
	private final Value methodHandle;
	
	private final SnitchLocal callId;
	/**
	 * Null for static methods; getThisLocal throws instead of returning this null.
	 */
	private final SnitchLocal thisLocal;
	/**
	 * Entry i is the local named "p" + i typed as parameter i; the length equals the parameter
	 * count, so it is empty for a method with no parameters.
	 */
	private final SnitchLocal[] parameterLocals;
	
	// ********************************************************* [ END MEMBERS ] ******************************************** //
	
	
	
	// ******************************************************** [ BEGIN ctor ] ********************************************** //
	
	public MethodEnvironment(StructuresEnvironmentState structures, SootMethod method) {
		this.method = method;
		this.callId = new SnitchLocal("snitch$callId", long.class);
		// The handle comes from the structures environment passed in, so every MethodEnvironment
		// built over the same structures draws from the same method directory.
		this.methodHandle = SootConstant.Long(structures.getMethodDirectory().handleOf(method));	
		this.thisLocal = (method.isStatic())
			? null 
			: new SnitchLocal("this", method.getDeclaringClass().getType());
		this.parameterLocals = new SnitchLocal[method.getParameterCount()];
		// Must run after method is set and the array is allocated, since it reads both.
		this.initializeParameterLocals();
	}
	
	private void initializeParameterLocals() {
		for(int i = 0; i < parameterLocals.length; i++) {
			parameterLocals[i] = new SnitchLocal("p" + i, method.getParameterType(i));
		}
	}
	
	// ********************************************************* [ END ctor ] *********************************************** //
	
	
	
	// ******************************************************** [ BEGIN state ] ********************************************* //
	
	@Override
	public SootMethod getMethod() {
		return method;
	}

	@Override
	public Value getMethodHandle() {
		return methodHandle;
	}


	@Override
	public SnitchLocal getCallId() {
		return callId;
	}
	
	@Override
	public SnitchLocal getThisLocal() {
		// Static methods have no receiver; callers must check isStatic first or get
		// UnsupportedOperationException.
		if(this.thisLocal ==  null) {
			throw new UnsupportedOperationException();
		} 
		return this.thisLocal;
	}
	
	@Override
	public SnitchLocal[] getParameterLocals() {
		// Returns the internal array itself, so a caller writing into it changes this
		// environment's parameter locals.
		return this.parameterLocals;
	}
	
	// ********************************************************* [ END state ] ********************************************** //
	
	
	
	// ************************************************** [ BEGIN state operations ] ******************************************** //
	
	@Override
	public Collection<Local> getLocals() {
		// A HashSet keeps no order. For an instance method with two parameters it ends up with
		// four locals: callId, this, p0 and p1.
		Set<Local> locals = new HashSet<>();
		locals.add(this.getCallId());
		
		// The static check is needed because getThisLocal throws for a static method.
		if(!method.isStatic()) locals.add(this.getThisLocal());
		
		locals.addAll(Arrays.asList(getParameterLocals()));
		return locals;
	}
	
	@Override
	public MethodEnvironment getState() {
		return this;
	}

	// ************************************************ [ END state operations ] ************************************************ //
	
}
