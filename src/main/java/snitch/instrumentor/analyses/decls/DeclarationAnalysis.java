package snitch.instrumentor.analyses.decls;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Function;

import snitch.instrumentor.Utils;
import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.annotations.unit.TrapAggregator;
import snitch.instrumentor.annotations.unit.TrapHandlerAnnotation;
import snitch.instrumentor.blocks.BasicBlock;

import soot.Body;
import soot.Local;
import soot.Unit;
import soot.ValueBox;
import soot.jimple.AbstractJimpleValueSwitch;
import soot.util.Chain;

/**
 * Super simple global local analysis for Jimple. It collects the {@link Local} container of every {@link Local}
 * {@link ValueBox} in every {@link Unit} in the analyzed {@link Body}, and assigns each {@link Local} to the least
 * upper bound of the {@link BasicBlock}s it appears in.
 */
public class DeclarationAnalysis {
    /**
     * One shared switch for all instances: it yields the Local itself for a Local value and null
     * for anything else, which the stream later filters out.
     */
    private static final AbstractJimpleValueSwitch<Local> localRetriever = new AbstractJimpleValueSwitch<>() {
        @Override
        public void caseLocal(Local localUnit) {
            setResult(localUnit);
        }

        @Override
        public void defaultCase(Object obj) {
            setResult(null);
        }
    };

    private static final Function<ValueBox, Local> transformer = valueBox -> {
        // The switch keeps its result as shared state, so apply and getResult must run under one
        // lock, or concurrent callers could read each other's result.
        synchronized (localRetriever) {
            valueBox.getValue().apply(localRetriever);
            return localRetriever.getResult();
        }
    };

    /** The analysed units, set by the constructor before the LUB walk below reads them. */
    private Chain<Unit> units;

    /**
     * Predecessors for the LUB walk are the ordinary block parents. A block starting with a trap
     * handler also counts the block of each unit its traps protect, from the begin unit on, so a
     * handler joins with code before its protected region and with every block that may throw
     * into it, such as another handler's block inside the region (a finally's handler copy).
     */
    private final LeastUpperBound<BasicBlock> lub =
            new LeastUpperBound<>(node -> {    // BasicBlock LUB should take into account trap handlers
                AnnotatedUnit firstUnit = node.getValue().getUnits().getFirst();

                if (!firstUnit.hasAnnotations(TrapHandlerAnnotation.class)) {
                    return node.getValue().getParents().stream().map(BasicBlock::getNode).iterator();
                }

                Set<BasicBlock> parents = new HashSet<>(node.getValue().getParents());
                for (Set<TrapAggregator> tags : firstUnit.getAnnotations(TrapHandlerAnnotation.class).traps().values()) {
                    for (TrapAggregator tag : tags) {
                        for (Unit u = tag.getBeginUnit().getUnit(); u != tag.getEndUnit().getUnit(); u = units.getSuccOf(u)) {
                            parents.add(Utils.blockOf(u));
                        }
                    }
                }
                return parents.stream().map(BasicBlock::getNode).iterator();
            });
    private final Map<BasicBlock, Set<Local>> blockDecls;
    private final Map<Local, BasicBlock> declBlock;

    public DeclarationAnalysis(Body body) {
        this(body.getUnits());
    }

    /**
     * A local seen in several units, or in several boxes of one unit, ends up in the LUB of all
     * blocks it occurs in. Repeats within one block are trivial merges.
     */
    public DeclarationAnalysis(Chain<Unit> units) {
        this.blockDecls = new HashMap<>();
        this.declBlock = new HashMap<>();
        this.units = units;

        // Obtain the list of locals of each unit by first toList()-ing the value references, then iterate over it.
        for (Unit u : units)
            for (Local l : u.getUseAndDefBoxes().stream().map(transformer).filter(Objects::nonNull).toList())
                processLocal(l, Utils.blockOf(u));
    }

    private void addToBlockCollection(Local l, BasicBlock bb) {
        declBlock.put(l, bb);
        Set<Local> decls;
        if ((decls = blockDecls.get(bb)) == null)
            blockDecls.put(bb, decls = new HashSet<>());
        decls.add(l);
    }

    /**
     * Precondition: l is currently recorded in from. If to equals from, l is removed and re-added,
     * leaving both maps as they were. An emptied set stays in blockDecls.
     */
    private void moveBetweenBlockCollection(Local l, BasicBlock from, BasicBlock to) {
        blockDecls.get(from).remove(l);     //  State: from -> (from.l - l), to -> !to.l
        addToBlockCollection(l, to);        //  State: from -> (from.l - l), to -> (to.l + l)
    }

    /**
     * The first sighting declares l in its own block. Later sightings hoist it to the LUB of its
     * current block and the new one.
     */
    private void processLocal(Local l, BasicBlock bb) {
        BasicBlock oldBlock;
        if ((oldBlock = declBlock.get(l)) == null)
            addToBlockCollection(l, bb);
        else
            moveBetweenBlockCollection(l, oldBlock, mergeBlock(bb, oldBlock));
    }

    private BasicBlock mergeBlock(BasicBlock bb0, BasicBlock bb1) {
        // Skips the LUB traversal when both occurrences share a block.
        if (bb0.equals(bb1))    // sift the trivial case
            return bb0;

        return lub.find(bb0.getNode(), bb1.getNode()).getValue();   // LUB of 2 basic blocks.
    }

    /**
     * Returns the live internal map. Blocks whose locals were all hoisted away remain with empty
     * sets.
     */
    public Map<BasicBlock, Set<Local>> declarationsPerBlock() {
        return blockDecls;
    }

    public Map<Local, BasicBlock> blockPerDeclaration() {
        return declBlock;
    }
}
