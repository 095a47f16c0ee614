/*
 * Operations reach the table of locals declared at the start of each block only through getState,
 * which is meant for implementers.
 */
package snitch.instrumentor.rewriters.environments.decl;

public interface DeclarationMappingOperations {

	// ************************************************ [ BEGIN pseudo private ] ************************************************ //

	DeclarationMappingState getState();

	// ************************************************* [ END pseudo private ] ************************************************* //
}
