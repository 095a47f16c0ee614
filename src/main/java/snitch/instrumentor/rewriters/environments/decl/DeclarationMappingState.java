package snitch.instrumentor.rewriters.environments.decl;

import java.util.Map;
import java.util.Set;

import snitch.instrumentor.blocks.BasicBlock;

import soot.Local;

public interface DeclarationMappingState {

	/**
	 * The locals declared at the start of each block.
	 */
	Map<BasicBlock, Set<Local>> getDeclarationMapping();

}
