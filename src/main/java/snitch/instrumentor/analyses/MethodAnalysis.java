/*
 * Runs the per-method analyses on a Soot body in a fixed order and keeps their results for lookup.
 * The unit graph is built from the body, the block analysis turns it into a block graph, and the
 * context analysis maps that graph's blocks to Flow values. The declaration analysis reads the
 * body separately and gives, in both directions, which block declares each local. The lookup
 * methods throw IllegalArgumentException for a block or local missing from these maps.
 */
package snitch.instrumentor.analyses;

import java.util.Map;
import java.util.Set;

import snitch.instrumentor.analyses.context.ContextAnalysis;
import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.analyses.decls.DeclarationAnalysis;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.utils.graph.WeaklyConnectedGraph;

import soot.Body;
import soot.Local;
import soot.Unit;
import soot.jimple.Jimple;

public class MethodAnalysis {

    private final AnnotatedUnitGraph unitGraph;
    private final WeaklyConnectedGraph<BasicBlock> blockGraph;
    private final Map<BasicBlock, Flow> blockFlows;
    private final Map<Local, BasicBlock> declaringBlocks;
    private final Map<BasicBlock, Set<Local>> declaredLocals;

    public MethodAnalysis(Body methodBody) {
        // The entry must not be a jump target: it is the unit graph's root, and the rewriter writes
        // the method's bootstrap code before it. A nop ahead of it keeps a leading loop out.
        Unit entry = methodBody.getUnits().getFirst();
        // Every unit's boxes are scanned, so any branch target equal to the entry, including a
        // back edge from later code, causes the nop to be added.
        if (methodBody.getUnits().stream().anyMatch(u -> u.getUnitBoxes().stream().anyMatch(b -> b.getUnit() == entry))) {
            methodBody.getUnits().addFirst(Jimple.v().newNopStmt());
        }
        this.unitGraph = new AnnotatedUnitGraph(methodBody);
        this.blockGraph = new BlockAnalysis(this.unitGraph).getResults();
        this.blockFlows = new ContextAnalysis(this.blockGraph).getResults();
        var declarations = new DeclarationAnalysis(methodBody);
        this.declaringBlocks = declarations.blockPerDeclaration();
        this.declaredLocals = declarations.declarationsPerBlock();
    }

    public AnnotatedUnitGraph getUnitGraph() {
        return unitGraph;
    }

    public WeaklyConnectedGraph<BasicBlock> getBlockGraph() {
        return blockGraph;
    }

    public Flow getBlockFlow(BasicBlock block) {
        // Checked first so that an unknown block raises an error naming it instead of yielding
        // null.
        if (!this.blockFlows.containsKey(block)) {
            throw new IllegalArgumentException("Block " + block + " not found");
        }
        return this.blockFlows.get(block);
    }

    public BasicBlock getDeclaringBlock(Local local) {
        if (!this.declaringBlocks.containsKey(local)) {
            throw new IllegalArgumentException("Local " + local + " not found");
        }
        return this.declaringBlocks.get(local);
    }

    public boolean hasLocalsToDeclare(BasicBlock block) {
        // getDeclaredLocals uses this same test, so it throws for any block this returns false
        // for.
        return this.declaredLocals.containsKey(block);
    }

    public Set<Local> getDeclaredLocals(BasicBlock block) {
        if (!hasLocalsToDeclare(block)) {
            throw new IllegalArgumentException("Block " + block + " not found");
        }
        return this.declaredLocals.get(block);
    }
}
