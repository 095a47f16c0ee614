/*
 * Holds instrumentation data shared across methods: a monitor mirror, directories that hand out
 * handles for fields and methods, sets of fields and methods recorded as used, and two values set
 * after construction, a static-initializer acknowledgement unit and a handle-mapping local. The
 * final members are created in the constructor. The two late values start null and must be set
 * before they are read, or their getters throw IllegalStateException. getState returns this, so
 * StructuresEnvironmentOperations defaults work on these fields.
 */
package snitch.instrumentor.rewriters.environments.monitor;

import java.util.HashSet;
import java.util.Set;

import snitch.instrumentor.mirrors.Directory;
import snitch.instrumentor.mirrors.MonitorMirror;

import soot.Local;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;

public class StructuresEnvironment 
	implements StructuresEnvironmentOperations, StructuresEnvironmentState {
	
	// ****************************************************** [ BEGIN members ] ******************************************* //
	
	private final MonitorMirror monitor;
	private final Directory<SootField> fieldsDir;
	private final Directory<SootMethod> methodsDir;
	/**
	 * A HashSet, so registering the same field twice records it once.
	 */
	private final Set<SootField> usedFields;
	private final Set<SootMethod> usedMethods;
	
	/**
	 * Null until setStaticInitializerAcknowledgeUnit runs; the getter throws while it is null.
	 */
	private Unit staticAck;
	/**
	 * Follows the same rule as staticAck: unset until its setter runs, and the getter throws
	 * before then.
	 */
	private Local handleMap;
	
	// ****************************************************** [ END members ] ********************************************* //
	
	
	// ****************************************************** [ BEGIN ctor ] ********************************************** //
	
	public StructuresEnvironment() {
		this.monitor = new MonitorMirror();
		this.fieldsDir = new Directory<>();
		this.methodsDir = new Directory<>();
		this.usedFields = new HashSet<>();
		this.usedMethods = new HashSet<>();
	}
	
	// ****************************************************** [ BEGIN state ] ********************************************* //
	
	@Override
	public MonitorMirror getMonitor() {
		return this.monitor;
	}
	
	@Override
	public Directory<SootField> getFieldDirectory() {
		return this.fieldsDir;
	}
	
	@Override
	public Directory<SootMethod> getMethodDirectory() {
		return this.methodsDir;
	}

	@Override
	public Set<SootField> getUsedFields() {
		return this.usedFields;
	}

	@Override
	public Set<SootMethod> getUsedMethods() {
		return this.usedMethods;
	}
	
	@Override
	public Unit getStaticInitializerAcknowledgeUnit() {
		if(this.staticAck == null) {
			throw new IllegalStateException();
		}
		return this.staticAck;
	}
	
	@Override
	public void setStaticInitializerAcknowledgeUnit(Unit ack) {
		// There is no null check: passing null returns to the unset state, and the next get
		// throws.
		this.staticAck = ack;
	}
	
	@Override
	public Local getHandleMappingLocal() {
		if(this.handleMap == null) {
			throw new IllegalStateException();
		}
		return this.handleMap;
	}

	@Override
	public void setHandleMappingLocal(Local mapping) {
		// As with the acknowledgement unit, passing null makes the next getHandleMappingLocal call
		// throw.
		this.handleMap = mapping;
	}
	
	// ******************************************************* [ END state ] ********************************************** //
	
	// *********************************************** [ BEGIN state operations ] ******************************************* //
	
	@Override
	public StructuresEnvironment getState() {
		return this;
	}
	
	// ************************************************ [ END state operations ] ******************************************** //

}
