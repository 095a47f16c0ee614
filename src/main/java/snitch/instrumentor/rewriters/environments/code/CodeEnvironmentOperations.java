/*
 * Operations on a code environment reach its block writers and separators only through getState,
 * which is meant for implementers.
 */
package snitch.instrumentor.rewriters.environments.code;

public interface CodeEnvironmentOperations {

	// ************************************************ [ BEGIN pseudo private ] ************************************************ //

	CodeEnvironmentState getState();

	// ************************************************* [ END pseudo private ] ************************************************* //
}
