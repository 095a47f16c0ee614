package snitch.instrumentor.rewriters.environments.decl;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import snitch.instrumentor.blocks.BasicBlock;

import soot.Local;

/**
 * Holds the block-to-declared-locals table and is its own state for the default operations.
 */
public class DeclarationMapping implements DeclarationMappingOperations, DeclarationMappingState {

	private final Map<BasicBlock, Set<Local>> declarationMapping = new HashMap<>();

	@Override
	public Map<BasicBlock, Set<Local>> getDeclarationMapping() {
		return this.declarationMapping;
	}

	@Override
	public DeclarationMapping getState() {
		return this;
	}
}
