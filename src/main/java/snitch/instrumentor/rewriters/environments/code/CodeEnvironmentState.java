package snitch.instrumentor.rewriters.environments.code;

import java.util.Map;

import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.writers.Writer;

import soot.Unit;

/**
 * The writer of each block, and the placeholder units that separate the sections of a rebuilt body.
 */
public interface CodeEnvironmentState {

	Map<BasicBlock, Writer> getBlockBuilderMapping();

	Unit getIdentitySeparator();

	Unit getBootstrapSeparator();

	Unit getIdentityLabelsSeparator();

	Unit getControlSeparator();

	Unit getConditionBeginSeparator();

	Unit getConditionEndSeparator();

	Unit getTrapBeginSeparator();

}
