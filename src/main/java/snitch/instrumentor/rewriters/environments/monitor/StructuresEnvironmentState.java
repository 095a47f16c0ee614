/*
 * Lists the shared instrumentation state: monitor mirror, field and method handle directories,
 * used-field and used-method sets, and two values set after construction, each with a getter and
 * setter.
 */
package snitch.instrumentor.rewriters.environments.monitor;

import java.util.Set;

import snitch.instrumentor.mirrors.Directory;
import snitch.instrumentor.mirrors.MonitorMirror;

import soot.Local;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;

public interface StructuresEnvironmentState {

	MonitorMirror getMonitor();

	Directory<SootField> getFieldDirectory();

	Directory<SootMethod> getMethodDirectory();

	Set<SootField> getUsedFields();

	Set<SootMethod> getUsedMethods();

	/**
	 * In StructuresEnvironment this getter throws IllegalStateException until the setter has run;
	 * the same holds for getHandleMappingLocal.
	 */
	Unit getStaticInitializerAcknowledgeUnit();

	void setStaticInitializerAcknowledgeUnit(Unit ack);

	Local getHandleMappingLocal();

	void setHandleMappingLocal(Local mapping);
	
}
