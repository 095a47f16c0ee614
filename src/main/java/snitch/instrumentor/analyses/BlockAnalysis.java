/*
 * Splits a method's annotated unit graph into basic blocks and builds a graph of those blocks as
 * its result. Each root of the unit graph goes into a scheduler, where a root that is an exception
 * handler stays pending until every unit beginning one of its traps has been visited, so the
 * thrower blocks it needs already exist. Each ready root is walked depth first. Every unit pushed
 * either joins the current block or opens a new one, and lBlk, cSym and blockConstructor carry
 * that state between the traversal callbacks.
 */
package snitch.instrumentor.analyses;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import snitch.instrumentor.Utils;
import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.annotations.unit.TrapAggregator;
import snitch.instrumentor.annotations.unit.TrapBeginAnnotation;
import snitch.instrumentor.annotations.unit.TrapEndAnnotation;
import snitch.instrumentor.annotations.unit.TrapHandlerAnnotation;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.blocks.HeadExceptionBlock;
import snitch.instrumentor.blocks.HeadProcedureBlock;
import snitch.instrumentor.blocks.TailExceptionBlock;
import snitch.instrumentor.blocks.TailProcedureBlock;
import snitch.utils.MultiTriggerTaskScheduler;
import snitch.utils.Symbol;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;
import snitch.utils.graph.traversers.NodeState;
import snitch.utils.graph.traversers.PrunedDepthFirstTraverser;

public class BlockAnalysis extends UnitGraphAnalysis<WeaklyConnectedGraph<BasicBlock>> {
    /**
     * Block that received the last unit. It is null at the start of a walk, so the next unit opens
     * a head block.
     */
    private BasicBlock lBlk;
    /**
     * Identifier for the block the next unit goes into; a fresh symbol that does not match lBlk's
     * identifier forces a new block.
     */
    private Symbol cSym;
    /**
     * Set before each walk: it builds a head block when given no parent, and otherwise a tail
     * block linked from the parent. Main and exception walks use different block types.
     */
    private BiFunction<BasicBlock, Symbol, BasicBlock> blockConstructor;
    /**
     * Shared by every traverser this analysis creates, so nodes visited from one root keep their
     * state when a later root reaches them.
     */
    private final Map<Node<AnnotatedUnit>, NodeState> traversalStates;
    /**
     * Units already pushed in some walk; used to drop throwers that no longer need to be waited
     * for.
     */
    private final Set<AnnotatedUnit> processedUnits;
    /**
     * Tasks are root nodes. A handler task is added with the units it waits on, and
     * updateScheduler triggers those units as they are pushed.
     */
    private final MultiTriggerTaskScheduler<Node<AnnotatedUnit>, AnnotatedUnit> unitScheduler;

    public BlockAnalysis(AnnotatedUnitGraph g) {
        super(g);
        this.setResults(new WeaklyConnectedGraph<>());
        this.traversalStates = new HashMap<>();
        this.processedUnits = new HashSet<>();
        this.unitScheduler = new MultiTriggerTaskScheduler<>();
        this.doAnalysis();
    }

    private boolean isExceptionRoot(AnnotatedUnit au) {
        return au.hasAnnotations(TrapHandlerAnnotation.class);
    }

    private AnnotatedUnit getProcedureEntryPoint() {
        return AnnotatedUnit.annotationsOf(this.getUnitGraph().getBody().getUnits().getFirst());
    }

    /**
     * Collects the begin unit of each trap found in every entry of the handler annotation's trap
     * map; being a set, a unit that begins several traps appears once.
     */
    private Set<AnnotatedUnit> getThrowersFor(final AnnotatedUnit handler) {
        Set<AnnotatedUnit> throwers = new HashSet<>();
        for (Set<TrapAggregator> exT : handler.getAnnotations(TrapHandlerAnnotation.class).traps().values()) {
            throwers.addAll(
                    exT.stream()
                            .map(tag -> {
                                final var begin = tag.getBeginUnit();
                                // A handler that begins its own trap cannot wait for itself,
                                // so the method's entry point is used as its thrower instead
                                if (handler == begin) {
                                    return getProcedureEntryPoint();
                                }
                                return begin;
                            })
                            .toList()
            );
        }
        return throwers;
    }

    /**
     * Only throwers not yet pushed are waited on. If there are none, or all were already visited,
     * the handler is queued as ready.
     */
    private void scheduleExceptionRoot(Node<AnnotatedUnit> node, AnnotatedUnit au) {
        Set<AnnotatedUnit> unprocessedThrowers = getThrowersFor(au)
                        .stream()
                        .filter(Predicate.not(processedUnits::contains))
                        .collect(Collectors.toSet());
        if (unprocessedThrowers.isEmpty()) {
            unitScheduler.addTask(node);
        } else {
            unitScheduler.addTask(node, unprocessedThrowers);
        }
    }

    private void scheduleAnnotatedUnit(Node<AnnotatedUnit> node, AnnotatedUnit au) {
        if (!isExceptionRoot(au)) {
            unitScheduler.addTask(node);
        } else {
            scheduleExceptionRoot(node, au);
        }
    }

    private BasicBlock constructOrphanBlock(Function<Symbol, ? extends BasicBlock> constructor, Symbol sym) {
        var bb = constructor.apply(sym);
        this.getResults().insertNode(bb.getNode());
        return bb;
    }

    private BasicBlock constructParentedBlock(BasicBlock parent, Function<Symbol, BasicBlock> constructor, Symbol sym) {
        var bb = constructor.apply(sym);
        this.getResults().addNodeFrom(parent.getNode(), bb.getNode());
        return bb;
    }

    private void analyzeMainFlow(Node<AnnotatedUnit> mainRoot) {
        this.blockConstructor = (parent, sym) -> parent == null
                                ? constructOrphanBlock(HeadProcedureBlock::new, sym)
                                : constructParentedBlock(parent, TailProcedureBlock::new, sym);
        this.analyze(mainRoot);
    }

    /**
     * Resolved before the walk, so each thrower must already sit in a block, which scheduling the
     * handler after its throwers provides; the set is passed to the head block this walk creates.
     */
    private void analyzeExceptionFlow(Node<AnnotatedUnit> exceptionRoot) {
        Set<BasicBlock> throwersBlocks = getThrowersFor(exceptionRoot.getValue())
                                            .stream().map(Utils::blockOf)
                                            .collect(Collectors.toSet());
        this.blockConstructor = (parent, sym) -> parent == null
                ? constructOrphanBlock(s -> new HeadExceptionBlock(s, throwersBlocks), sym)
                : constructParentedBlock(parent, TailExceptionBlock::new, sym);
        this.analyze(exceptionRoot);
    }

    public void exhaustTasks() {
        while (unitScheduler.hasAvailableTasks()) {
            Node<AnnotatedUnit> readyRoot = unitScheduler.getTask();
            if (isExceptionRoot(readyRoot.getValue())) {
                this.analyzeExceptionFlow(readyRoot);
            } else {
                this.analyzeMainFlow(readyRoot);
            }
        }
    }

    @Override
    protected void analyze(Collection<Node<AnnotatedUnit>> roots) {
        // Each root is scheduled and then drained at once, so any tasks a walk unblocks, such as
        // waiting handlers, run before the next root is scheduled.
        for (Node<AnnotatedUnit> root : roots) {
            this.scheduleAnnotatedUnit(root, root.getValue());

            if (unitScheduler.hasAvailableTasks()) {
                exhaustTasks();
            }
        }

        // A task still pending here would mean one of a handler's throwers was never pushed by any
        // walk.
        assert !unitScheduler.hasAvailableTasks();
        assert !unitScheduler.hasPendingTasks();
    }

    private static boolean flowConverges(Node<AnnotatedUnit> n) {
        return n.getInDegree() > 1;
    }

    private static boolean flowDiverges(Node<AnnotatedUnit> n) {
        return n.getOutDegree() > 1;
    }

    private static boolean closesBlock(AnnotatedUnit au) {
        return au.getUnit().branches();
    }

    private static boolean opensTry(AnnotatedUnit au) {
        return au.hasAnnotations(TrapBeginAnnotation.class);
    }

    private static boolean closesTry(AnnotatedUnit au) {
        return au.hasAnnotations(TrapEndAnnotation.class);
    }

    /**
     * A unit with several predecessors, or one that opens or closes a try range, must begin a
     * block. In the same way, endsBlock forces the unit after a branching or multi-successor unit
     * into a new block.
     */
    private boolean startsNewBlock(Node<AnnotatedUnit> n, AnnotatedUnit au) {
        return flowConverges(n) || opensTry(au) || closesTry(au);
    }

    private void changeSymbol() {
        this.cSym = new Symbol();
    }

    /**
     * True when no block exists yet, or when changeSymbol has run since the last block was built
     * with cSym.
     */
    private boolean symbolChanged() {
        return this.lBlk == null || !this.cSym.equals(this.lBlk.getIdentifier());
    }

    private boolean endsBlock(Node<AnnotatedUnit> n, AnnotatedUnit au) {
        return flowDiverges(n) || closesBlock(au);
    }

    private void updateScheduler(AnnotatedUnit au) {
        this.processedUnits.add(au);
        this.unitScheduler.trigger(au);
    }

    /**
     * Example with units a, b and c, where c is a join point: a opens a head block under symbol
     * s1; b finds s1 equal to that block's identifier and joins it; c's converging flow switched
     * the symbol to s2, so a tail block linked from a's block is built.
     */
    private void processAnnotatedUnit(AnnotatedUnit au) {
        var block = symbolChanged()
                ? blockConstructor.apply(this.lBlk, this.cSym)
                : this.lBlk;
        block.addUnit(au);
        au.annotate(block);
        this.lBlk = block;
    }

    private void assignControlStructures(final Symbol sym, final BasicBlock bb) {
        this.cSym = sym;
        this.lBlk = bb;
    }

    private void analyze(Node<AnnotatedUnit> root) {
        new PrunedDepthFirstTraverser<AnnotatedUnit>(this.traversalStates)
                .onInitialization(() -> this.assignControlStructures(new Symbol(), null))
                .onDiscoverProcessed(n -> this.getResults().connect(this.lBlk.getNode(), Utils.blockOf(n.getValue()).getNode()))
                .onPushUnexplored(n -> {
                    assert cSym != null;
                    AnnotatedUnit au = n.getValue();

                    // The scheduler is updated before the unit is placed, so handlers waiting on
                    // this unit may become ready; they run only after this walk returns to the
                    // loop in exhaustTasks.
                    updateScheduler(au);

                    if (startsNewBlock(n, au)) {
                        this.changeSymbol();
                    }

                    processAnnotatedUnit(au);

                    if (endsBlock(n, au)) {
                        this.changeSymbol();
                    }
                })
                .onTouchInPath(n -> this.assignControlStructures(new Symbol(), Utils.blockOf(n.getValue())))
                .onDiscoverInPath(n -> this.getResults().connect(this.lBlk.getNode(), Utils.blockOf(n.getValue()).getNode()))
                .traverse(Node::iterateOutbound, root);
    }
}
