package snitch.instrumentor.analyses.context;

import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.Stack;
import java.util.stream.Collectors;

import snitch.instrumentor.blocks.BasicBlock;
import snitch.utils.fractions.Equation;
import snitch.utils.fractions.EquationSystem;
import snitch.utils.fractions.Fraction;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;

/**
 * Adds loop-back flow to the base analysis, then replaces every equation with more than one
 * fraction by a single RepresentativeFlow. path and extra must keep no field initializers: they
 * are set through initializeStructures during super(g), and an initializer would reset them
 * afterwards.
 */
public class ContextAnalysis extends BaseContextAnalysis {
    /**
     * Stores the path already visited in the current path.
     */
    private Stack<BasicBlock> path;
    /**
     * Stores the extra flow defined by the loops
     */
    private EquationSystem<FlowKey> extra;

    public ContextAnalysis(WeaklyConnectedGraph<BasicBlock> g) {
        super(g);

        // Loop-back fractions collected during traversal are folded into the matching equations.
        for (var fk : this.extra.getVariables()) {
            this.sys.getEquationOf(fk).sum(this.extra.getEquationOf(fk));
        }

        // Keyed by equation equality, so blocks with equal equations share one representative.
        var representatives = new HashMap<Equation<FlowKey>, FlowKey>();
        for (var fk : this.sys.getVariables()) {
            var eq = this.sys.getEquationOf(fk);
            if (eq.value().size() > 1) {
                FlowKey representative;
                if (representatives.containsKey(eq)) {
                    representative = representatives.get(eq);
                }
                else {
                    // The parents are kept by identity: a flow's hash follows its id, which changes
                    // when its own equation is replaced below, and two branching blocks of equal
                    // equations (the two tests of c ? a : b) are still two parents.
                    representative = new RepresentativeFlow(eq.value().stream().map(f -> f.variable().getFlow())
                            .collect(Collectors.toCollection(() -> Collections.newSetFromMap(new IdentityHashMap<>())))
                    ).getUniqueKey();
                    representatives.put(eq, representative);
                }

                sys.replaceVariable(fk).sum(new Fraction<>(representative, false, 1, 1));
            }
        }
    }

    /**
     * Returns the block right after parent in path, the child through which the current path
     * leaves it. When parent is the last block, the path leaves it through its edge to itself, a
     * loop of one block, so parent is returned. Throws when parent is not on the path.
     */
    private BasicBlock findChildToAvoid(BasicBlock parent) {
        if (parent.equals(this.path.peek())) {
            return parent;
        }
        var parentFinder = this.path.iterator();
        var childFinder = this.path.iterator();
        BasicBlock cParent = null;
        BasicBlock cChild = childFinder.next();
        while(childFinder.hasNext() && !parent.equals(cParent)) {
            cParent = parentFinder.next();
            cChild  = childFinder.next();
        }
        if (!parent.equals(cParent)) {
            throw new RuntimeException();
        }
        return cChild;
    }

    private void propagateFlowToChildren(BasicBlock discoveredBlock) {
        var childToAvoid = this.findChildToAvoid(discoveredBlock);
        // Duplicate edges count once. Every other successor receives nextFraction, the flow coming
        // back round the loop.
        for (var child : discoveredBlock.getNode().getOutbound().stream().map(Node::getValue).collect(Collectors.toSet())) {
            if (child.equals(childToAvoid)) {
                continue;
            }
            this.assocFractionToBlock(child);
        }
    }

    @Override
    protected void initializeStructures() {
        this.path = new Stack<>();
        // extra is kept across traversals, while path restarts empty.
        this.extra = this.extra == null ? new EquationSystem<>() : this.extra;
    }

    @Override
    protected Flow newBlockDetected(BasicBlock bb) {
        this.path.push(bb);
        return super.newBlockDetected(bb);
    }

    @Override
    protected void cycleDetected(BasicBlock bb) {
        this.propagateFlowToChildren(bb);
        this.extra.addVariable(this.getFlowOf(bb).getUniqueKey()).sum(this.nextFraction);
    }

    @Override
    protected void mergeDetected(BasicBlock bb) {
        // A block mapped in an earlier traversal takes this one's fraction too, so the code after
        // a try/catch joins the try's normal exit and the handler.
        this.sumFraction(bb);
    }

    @Override
    protected void onPop(BasicBlock bb) {
        var popped = this.path.pop();
        // path must mirror the traverser's push and pop order.
        assert popped.equals(bb);
    }

}
