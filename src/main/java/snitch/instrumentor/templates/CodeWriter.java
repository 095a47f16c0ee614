/*
 * A clean writer over a Jimple body that validates the body when it is closed, so a malformed
 * generated body raises Soot's validation error at cloze.
 */
package snitch.instrumentor.templates;

import snitch.instrumentor.utils.utils.SootUtils;
import snitch.instrumentor.writers.CleanWriter;

import soot.SootMethod;
import soot.jimple.JimpleBody;

public class CodeWriter extends CleanWriter {
	
	/**
	 * Starts from a body created for the given method.
	 */
	static public CodeWriter NewBody(SootMethod sm){
		return new CodeWriter(SootUtils.JimpleBody(sm));
	}

	public CodeWriter(JimpleBody jb) {
		super(jb);
	}
	
	@Override
	public JimpleBody cloze() {
		JimpleBody body = super.cloze();
		body.validate();
		return body;
	}
}
