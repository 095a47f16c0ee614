/*
 * Keeps, for one body being rebuilt, a table from each basic block to its writer and seven
 * separate nop statements that mark where sections begin or end. getState returns the object
 * itself, so the operations view and the state view read these same fields.
 */
package snitch.instrumentor.rewriters.environments.code;

import java.util.HashMap;
import java.util.Map;

import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.writers.Writer;

import soot.Unit;
import soot.jimple.Jimple;

/**
 * Holds the block writers and one nop separator per section, and is its own state.
 */
public class CodeEnvironment implements CodeEnvironmentOperations, CodeEnvironmentState {

	/**
	 * Starts empty and is handed out by reference, not copied, so entries put through the getter
	 * land here.
	 */
	private final Map<BasicBlock, Writer> blockBuilderMapping = new HashMap<>();
	/**
	 * Each separator is a new nop made when this environment is built, so no two separators are
	 * the same unit, even across environments.
	 */
	private final Unit identitySeparator = Jimple.v().newNopStmt();
	private final Unit bootstrapSeparator = Jimple.v().newNopStmt();
	private final Unit identityLabelsSeparator = Jimple.v().newNopStmt();
	private final Unit controlSeparator = Jimple.v().newNopStmt();
	private final Unit conditionBeginSeparator = Jimple.v().newNopStmt();
	private final Unit conditionEndSeparator = Jimple.v().newNopStmt();
	private final Unit trapBeginSeparator = Jimple.v().newNopStmt();

	@Override
	public Map<BasicBlock, Writer> getBlockBuilderMapping() {
		return this.blockBuilderMapping;
	}

	@Override
	public Unit getIdentitySeparator() {
		return this.identitySeparator;
	}

	@Override
	public Unit getBootstrapSeparator() {
		return this.bootstrapSeparator;
	}

	@Override
	public Unit getIdentityLabelsSeparator() {
		return this.identityLabelsSeparator;
	}

	@Override
	public Unit getControlSeparator() {
		return this.controlSeparator;
	}

	@Override
	public Unit getConditionBeginSeparator() {
		return this.conditionBeginSeparator;
	}

	@Override
	public Unit getConditionEndSeparator() {
		return this.conditionEndSeparator;
	}

	@Override
	public Unit getTrapBeginSeparator() {
		return this.trapBeginSeparator;
	}

	/**
	 * Returning this lets default operations reach the mapping and separators without a separate
	 * state object.
	 */
	@Override
	public CodeEnvironment getState() {
		return this;
	}
}
