/*
 * Specializes GraphAnalysis to basic-block graphs; subclasses supply analyze and result type R.
 */
package snitch.instrumentor.analyses;

import snitch.instrumentor.blocks.BasicBlock;
import snitch.utils.graph.WeaklyConnectedGraph;

public abstract class BlockGraphAnalysis<R> extends GraphAnalysis<BasicBlock, R> {
    public BlockGraphAnalysis(WeaklyConnectedGraph<BasicBlock> g) {
        super(g);
    }
}
