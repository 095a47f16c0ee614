package snitch.instrumentor.rewriters.environments.context;

import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.values.LabelLocal;

public interface ContextState {

	/**
	 * The flow of the code being rewritten; null until the first change.
	 */
	Flow getCurrentFlow();

	void changeCurrentContext(Flow newContext);

	LabelLocal getCurrentContextLocal();

}
