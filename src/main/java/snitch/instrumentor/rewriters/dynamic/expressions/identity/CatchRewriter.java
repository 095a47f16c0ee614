/*
 * Rewrites the caught-exception identity reference at the start of a handler, so that the
 * exception gets the label the monitor holds for the throw.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.identity;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;

import soot.jimple.CaughtExceptionRef;

public class CatchRewriter extends IdentityRefRewriter<CaughtExceptionRef> {

	public CatchRewriter(final ModuledExpressionRewriter expressionRewriter,
			@SuppressWarnings("unused") final CaughtExceptionRef caughtExceptionRef) {
		// The incoming reference is ignored and a fresh caught-exception reference is built
		// instead.
		super(expressionRewriter.getEnvironment(), JimpleExpressions.Exception());
	}

	@Override
	protected YRightSideSecurityLevel internalGetSecurityLevel() {
		// The thrown label is looked up through the method's call-id local.
		return this.mEnv.getMonitor().getThrownLabel(this.mEnv.getCallIdLocal());
	}

	@Override
	public InstrumentedExpression asExpression() {
		// Returns the same inherited view that the base class would.
		return new IdentityRefRewriter.Expression();
	}
}
