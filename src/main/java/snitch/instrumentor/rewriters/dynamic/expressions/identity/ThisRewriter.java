/*
 * Rewrites the this identity reference, taking its label from the monitor's callee label.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.identity;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;

import soot.jimple.ThisRef;

public class ThisRewriter extends IdentityRefRewriter<ThisRef> {

	public ThisRewriter(final ModuledExpressionRewriter expressionRewriter, final ThisRef thisRef) {
		// Only the type of the original reference is kept.
		super(expressionRewriter.getEnvironment(), JimpleExpressions.This(thisRef.getType()));
	}

	@Override
	protected YRightSideSecurityLevel internalGetSecurityLevel() {
		return this.mEnv.getMonitor().getCalleeLabel();
	}
}
