/*
 * Splits the control flow of a block graph into fractional flows. A depth-first walk from each
 * head block gives every block it reaches a share of its parent's flow, recorded as a term in that
 * block's equation in a shared system that is solved once all roots are walked. Roots pass through
 * a scheduler: a procedure head runs at once, while an exception handler head waits until every
 * block that throws into it has a flow, because its initial flow takes those flows as parents.
 * Pushing a new block adds nextFraction to its equation, then sets nextFraction to that block's
 * share. Subclasses handle cycles, merges and pops, and create their per-walk state in
 * initializeStructures.
 */
package snitch.instrumentor.analyses.context;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import snitch.instrumentor.analyses.BlockGraphAnalysis;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.blocks.CompleteBlockVisitor;
import snitch.instrumentor.blocks.HeadExceptionBlock;
import snitch.instrumentor.blocks.HeadProcedureBlock;
import snitch.instrumentor.blocks.TailExceptionBlock;
import snitch.instrumentor.blocks.TailProcedureBlock;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.utils.MultiTriggerTaskScheduler;
import snitch.utils.Nil;
import snitch.utils.Symbol;
import snitch.utils.fractions.Equation;
import snitch.utils.fractions.EquationSystem;
import snitch.utils.fractions.Fraction;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;
import snitch.utils.graph.traversers.NodeState;
import snitch.utils.graph.traversers.PrunedDepthFirstTraverser;

/**
 * The result maps each reached block to its flow; once mapped, a block keeps the same flow object,
 * and later parents only add terms to its equation.
 */
public abstract class BaseContextAnalysis extends BlockGraphAnalysis<Map<BasicBlock, Flow>> {
    /**
     * Keeps the state of the traversal.
     */
    private final Map<Node<BasicBlock>, NodeState> traversalStates;
    /**
     * Stores the mapping between the Block and its associated Flow.
     */
    private final Map<BasicBlock, Flow> blockFlowMapping;
    /**
     * Stores the equations being solved.
     */
    protected final EquationSystem<FlowKey> sys;
    /**
     * Stores the set of nodes to analyze.
     */
    private final MultiTriggerTaskScheduler<Node<BasicBlock>, BasicBlock> pathScheduler;

    /**
     * Stores the next fraction to add.
     */
    protected Fraction<FlowKey> nextFraction;

    /**
     * A block's flow defined by its equation of parent fractions, keyed by its own symbol. With
     * one whole term it proxies its parent for id, parents, join status and pc. With one non-whole
     * term it shares the parent's symbol and pc field, so sibling branches of one split whose
     * equations hold only that term report the same id. With several terms it keeps its own id and
     * pc.
     */
    protected class FractionalFlow extends Flow {
        public FractionalFlow() {
            super(new Symbol());
            // The own key is registered before any term is summed, so getEquation has an equation
            // to return right after construction.
            sys.addVariable(getUniqueKey());
        }

        public Equation<FlowKey> getEquation() {
            return sys.getEquationOf(this.getUniqueKey());
        }

        private boolean hasSingleParent() {
            return this.getEquation().value().size() == 1;
        }

        private Fraction<FlowKey> getParentFraction() {
            return this.getEquation().value().iterator().next();
        }

        private Flow getParentFlow() {
            return this.getParentFraction().variable().getFlow();
        }

        private boolean isProxying() {
            return this.hasSingleParent() && this.getParentFraction().isWhole();
        }

        private Flow getProxiedFlow() {
            return this.getParentFlow();
        }

        @Override
        public Symbol getId() {
            if (this.isProxying()) {
                return this.getProxiedFlow().getId();
            }
            // This reads the parent's id field, not getId(), so a parent that is itself a proxy
            // contributes its own symbol.
            if (this.hasSingleParent()) {
                return this.getParentFlow().id;
            }
            return super.getId();
        }

        @Override
        public Set<Flow> getParents() {
            if (this.isProxying()) {
                return this.getProxiedFlow().getParents();
            }
            return this.getEquation().value().stream()
                    .map(Fraction::variable)
                    .map(FlowKey::getFlow)
                    .collect(Collectors.toSet());
        }

        @Override
        public boolean isJoin() {
            return this.isProxying() ? this.getProxiedFlow().isJoin() : super.isJoin();
        }

        @Override
        public YSecurityLabel getFlowLocal() {
            if (this.isProxying()) {
                return this.getProxiedFlow().getFlowLocal();
            }
            if (this.hasSingleParent()) {
                return this.getParentFlow().flowLocal;
            }
            return super.getFlowLocal();
        }

        @Override
        public void setFlowLocal(YSecurityLabel local) {
            if (this.isProxying()) {
                this.getProxiedFlow().setFlowLocal(local);
            }
            else if (this.hasSingleParent()) {
                this.getParentFlow().flowLocal = local;
            }
            else {
                super.setFlowLocal(local);
            }
        }

        @Override
        public String toString() {
            // Prints the own symbol in brackets, then the effective id and parents that
            // Flow.toString reads through the overridden getId.
            return "[" + super.getId() + "]" + super.toString();
        }

        @Override
        public boolean equals(Object obj) {
            // Two fractional flows match when their equations are equal, whatever their own
            // symbols.
            if (obj instanceof BaseContextAnalysis.FractionalFlow other) {
                return Objects.equals(this.getEquation(), other.getEquation());
            }
            return super.equals(obj);
        }

        /**
         * getKey follows the effective id, so a proxy's key equals its parent's key under
         * FlowKey's id-only equality; getUniqueKey always keys this flow's own equation.
         */
        @Override
        public FlowKey getKey() {
            return new FlowKey(this.getId(), this);
        }

        @Override
        public FlowKey getUniqueKey() {
            return new FlowKey(this.id, this);
        }
    }

    /**
     * The whole analysis runs during construction. Subclass constructors and field initializers
     * run only after this returns, which is why per-walk state is created in initializeStructures,
     * called from inside each walk. solve runs only after every walk, so each equation already
     * holds all its terms.
     */
    public BaseContextAnalysis(WeaklyConnectedGraph<BasicBlock> g) {
        super(g);

        this.traversalStates = new HashMap<>();
        this.blockFlowMapping = new HashMap<>();
        this.sys = new EquationSystem<>(g.size());
        this.pathScheduler = new MultiTriggerTaskScheduler<>();

        this.doAnalysis();

        this.sys.solve();
        this.setResults(this.blockFlowMapping);
    }

    /**
     * Queues a root by kind. A procedure head is ready at once. An exception head waits on those
     * throwers that have no flow yet, and newBlockDetected triggers each thrower when it is first
     * mapped. Tail blocks throw, so every root must be a head.
     */
    private final CompleteBlockVisitor<Node<BasicBlock>, Nil> nodeScheduler = new CompleteBlockVisitor<>() {
        @Override
        public Nil visitHeadProcedureBlock(HeadProcedureBlock hpb, Node<BasicBlock> node) {
            pathScheduler.addTask(node);
            return Nil.Nil();
        }

        @Override
        public Nil visitTailProcedureBlock(TailProcedureBlock tpb, Node<BasicBlock> node) {
            throw new IllegalArgumentException();
        }

        @Override
        public Nil visitHeadExceptionBlock(HeadExceptionBlock heb, Node<BasicBlock> node) {
            Set<BasicBlock> unprocessedTriggers = heb.getThrowers().stream()
                    .filter(t -> !blockFlowMapping.containsKey(t))
                    .collect(Collectors.toSet());
            if (unprocessedTriggers.isEmpty()) {
                pathScheduler.addTask(node);
            }
            else {
                pathScheduler.addTask(node, unprocessedTriggers);
            }
            return Nil.Nil();
        }

        @Override
        public Nil visitTailExceptionBlock(TailExceptionBlock teb, Node<BasicBlock> node) {
            throw new IllegalArgumentException();
        }
    };

    /**
     * Builds the flow a ready root starts from: an InitialFlow for a procedure head, or, for an
     * exception head, an InitialExceptionFlow whose parents are the throwers' flows.
     */
    private final CompleteBlockVisitor<Nil, Flow> initialFlowCreator = new CompleteBlockVisitor<>() {
        @Override
        public Flow visitHeadProcedureBlock(HeadProcedureBlock hpb, Nil nil) {
            return createInitialFlow();
        }

        @Override
        public Flow visitTailProcedureBlock(TailProcedureBlock tpb, Nil nil) {
            throw new IllegalArgumentException();
        }

        @Override
        public Flow visitHeadExceptionBlock(HeadExceptionBlock heb, Nil nil) {
            return createInitialExceptionFlow(heb);
        }

        @Override
        public Flow visitTailExceptionBlock(TailExceptionBlock teb, Nil nil) {
            throw new IllegalArgumentException();
        }
    };

    /**
     * Tasks are drained after each root, so handlers released during a walk are walked before the
     * next root is scheduled.
     */
    @Override
    protected final void analyze(Collection<Node<BasicBlock>> roots) {
        for (Node<BasicBlock> root : roots) {
            root.getValue().accept(nodeScheduler, root);

            if (pathScheduler.hasAvailableTasks()) {
                this.exhaustTasks();
            }
        }
    }

    private void exhaustTasks() {
        while(pathScheduler.hasAvailableTasks()) {
            var readyRoot = pathScheduler.getTask();
            this.analyze(readyRoot, readyRoot.getValue().accept(initialFlowCreator, Nil.Nil()));
        }
    }

    /**
     * The whole share 1/1 of the flow's own key, which starts every walk; it differs from
     * fractionFrom in its boolean flag as well.
     */
    protected Fraction<FlowKey> fullFraction(Flow flow) {
        return new Fraction<>(flow.getUniqueKey(), false, 1, 1);
    }

    private Fraction<FlowKey> fractionFrom(Flow flow, int denominator) {
        return new Fraction<>(flow.getUniqueKey(), true, 1, denominator);
    }

    private InitialFlow createInitialFlow() {
        var flow = new InitialFlow();
        this.sys.addVariable(flow.getUniqueKey());
        return flow;
    }

    private Flow createInitialExceptionFlow(HeadExceptionBlock rootBlock) {
        var flow = new InitialExceptionFlow();
        for (var thrower : rootBlock.getThrowers()) {
            flow.addParent(this.blockFlowMapping.get(thrower));
        }
        this.sys.addVariable(flow.getUniqueKey());
        return flow;
    }

    /**
     * Each outgoing edge carries an equal share: out-degree 3 gives each child 1/3 of f.
     * Out-degree 0 is clamped to 1, giving 1/1, so no denominator is ever zero.
     */
    private Fraction<FlowKey> computeFraction(Flow f, int outDegree) {
        return this.fractionFrom(f, Math.max(1, outDegree));
    }

    /**
     * Resets nextFraction to this block's share when the walk touches it on its path again.
     * Without this, its next child would receive the share left by the last block explored below
     * its previous child.
     */
    private void recoverNextFlow(Node<BasicBlock> n) {
        this.nextFraction = this.computeFraction(this.blockFlowMapping.get(n.getValue()), n.getOutDegree());
    }

    /**
     * bb must already be mapped, or the lookup yields null and getUniqueKey throws; nextFraction
     * becomes one more term of its equation.
     */
    protected final void sumFraction(BasicBlock bb) {
        this.sys.getEquationOf(this.blockFlowMapping.get(bb).getUniqueKey()).sum(nextFraction);
    }

    /**
     * nextFraction must be set before this call, since it seeds the new equation; the block's
     * units are annotated with the same flow object that is mapped.
     */
    protected final Flow assocFraction(BasicBlock bb) {
        var ff = new FractionalFlow();
        this.blockFlowMapping.put(bb, ff);
        bb.annotateUnits(ff);
        ff.getEquation().sum(nextFraction);
        return ff;
    }

    /**
     * Example: a block first reached with 1/2 of A gets a new flow holding that term; reached
     * again with 1/1 of B, the same flow is returned and its equation gains the 1/1 B term.
     */
    protected final Flow assocFractionToBlock(BasicBlock bb) {
        Flow f;
        if ((f = this.blockFlowMapping.get(bb)) != null) {
            this.sumFraction(bb);
        }
        else {
            f = this.assocFraction(bb);
        }
        return f;
    }

    protected final Flow getFlowOf(BasicBlock bb) {
        return this.blockFlowMapping.get(bb);
    }

    /**
     * Called from each walk's initialization, right after nextFraction is set to the whole of the
     * root's flow.
     */
    protected abstract void initializeStructures();

    /**
     * After the block takes nextFraction, nextFraction becomes the share its children receive, for
     * example 1/2 of its flow when it has two successors.
     */
    private void newBlockDetected(Node<BasicBlock> n) {
        var bb = n.getValue();
        var bbf = this.newBlockDetected(bb);
        this.nextFraction = this.computeFraction(bbf, n.getOutDegree());
    }

    /**
     * Overrides must call this so that waiting handlers are released and the block is mapped; the
     * returned flow is what the private caller splits among the children.
     */
    protected Flow newBlockDetected(BasicBlock bb) {
        // Releases the tasks waiting for this block to be reached.
        this.pathScheduler.trigger(bb);
        return this.assocFractionToBlock(bb);
    }

    private void cycleDetected(Node<BasicBlock> n) {
        this.cycleDetected(n.getValue());
    }

    /**
     * Called through onDiscoverInPath, for an edge to a block already on the current path.
     */
    protected abstract void cycleDetected(BasicBlock bb);

    private void mergeDetected(Node<BasicBlock> n) {
        this.mergeDetected(n.getValue());
    }

    /**
     * Called through onDiscoverProcessed. Because traversalStates is passed to every walk, this
     * includes blocks mapped in earlier walks.
     */
    protected abstract void mergeDetected(BasicBlock bb);

    private void onPop(Node<BasicBlock> n) {
        this.onPop(n.getValue());
    }

    /**
     * Does nothing by default; called through onPopInPath as a block leaves the path.
     */
    protected void onPop(BasicBlock bb) {
    }

    /**
     * Each walk gets a new traverser over the same traversalStates map and follows outbound edges
     * from root.
     */
    private void analyze(Node<BasicBlock> root, Flow initialFlow) {
        new PrunedDepthFirstTraverser<BasicBlock>(traversalStates)
                .onInitialization(() -> {
                    this.nextFraction = this.fullFraction(initialFlow);
                    this.initializeStructures();
                })
                .onDiscoverInPath(this::cycleDetected)
                .onDiscoverProcessed(this::mergeDetected)
                .onPushUnexplored(this::newBlockDetected)
                .onTouchInPath(this::recoverNextFlow)
                .onPopInPath(this::onPop)
                .traverse(Node::iterateOutbound, root);

    }
}
