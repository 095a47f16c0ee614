package snitch.instrumentor.rewriters.environments.context;

import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.values.LabelLocal;

/**
 * Holds the current control context and the label local of the pc, and is its own state.
 */
public class Context implements ContextOperations, ContextState {

	private final LabelLocal contextLocal = new LabelLocal("pc");
	private Flow currentFlow;

	@Override
	public Flow getCurrentFlow() {
		return this.currentFlow;
	}

	@Override
	public void changeCurrentContext(Flow newContext) {
		this.currentFlow = newContext;
	}

	@Override
	public LabelLocal getCurrentContextLocal() {
		return this.contextLocal;
	}

	@Override
	public Context getState() {
		return this;
	}
}
