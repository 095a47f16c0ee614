/*
 * Forwards structure-environment calls to the state object from getState and adds shortcuts on top
 * of it. getHandleOf looks up a handle in the field or method directory, the overload being chosen
 * by the argument's static type. registerUsedField and registerUsedMethod add to the shared used
 * sets.
 */
package snitch.instrumentor.rewriters.environments.monitor;

import java.util.Set;

import javax.annotation.Nonnull;

import snitch.instrumentor.mirrors.Directory;
import snitch.instrumentor.mirrors.MonitorMirror;

import soot.Local;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;

public interface StructuresEnvironmentOperations {
	
	// **************************************************** [ BEGIN default ] *************************************************** //
	
	public default Unit getStaticInitializerAcknowledgeUnit() {
		// With StructuresEnvironment as the state, this throws IllegalStateException until the
		// setter has been called.
		return this.getState().getStaticInitializerAcknowledgeUnit();
	}
	
	public default void setStaticInitializerAcknowledgeUnit(Unit ack) {
		this.getState().setStaticInitializerAcknowledgeUnit(ack);
	}
	
	public default Local getHandleMappingLocal() {
		return this.getState().getHandleMappingLocal();
	}

	public default void setHandleMappingLocal(Local mapping) {
		this.getState().setHandleMappingLocal(mapping);
	}
	
	public default long getHandleOf(@Nonnull SootField field) {
		return this.getState().getFieldDirectory().handleOf(field);
	}
	
	public default long getHandleOf(@Nonnull SootMethod method) {
		return this.getState().getMethodDirectory().handleOf(method);
	}
	
	public default Set<SootField> getUsedFields() {
		return this.getState().getUsedFields();
	}
	
	public default void registerUsedField(SootField field) {
		// Adding to a Set makes repeated registration harmless; with StructuresEnvironment the set
		// returned by getUsedFields is this same object, so earlier holders see the addition.
		this.getState().getUsedFields().add(field);
	}
	
	public default Set<SootMethod> getUsedMethods() {
		return this.getState().getUsedMethods();
	}
	
	public default void registerUsedMethod(SootMethod method) {
		this.getState().getUsedMethods().add(method);
	}
	
	public default MonitorMirror getMonitor() {
		return this.getState().getMonitor();
	}
	
	public default Directory<SootField> getFieldDirectory() {
		return this.getState().getFieldDirectory();
	}
	
	public default Directory<SootMethod> getMethodDirectory() {
		return this.getState().getMethodDirectory();
	}

	// ***************************************************** [ END default ] **************************************************** //
	
	
	// ************************************************ [ BEGIN pseudo private ] ************************************************ //
	
	StructuresEnvironmentState getState();
	
	// ************************************************* [ END pseudo private ] ************************************************* //
}
