/*
 * Operations on a control context reach the current flow and the pc label local only through
 * getState, which is meant for implementers.
 */
package snitch.instrumentor.rewriters.environments.context;

public interface ContextOperations {

	// ************************************************ [ BEGIN pseudo private ] ************************************************ //

	ContextState getState();

	// ************************************************* [ END pseudo private ] ************************************************* //
}
