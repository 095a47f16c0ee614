package snitch.instrumentor.rewriters.dynamic;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import snitch.instrumentor.Utils;
import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;
import snitch.instrumentor.rewriters.ExpressionDelegator;
import snitch.instrumentor.rewriters.ExpressionRewriter;
import snitch.instrumentor.rewriters.StatementRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;
import snitch.instrumentor.zwriters.bookmarks.ConditionBeginBookmark;
import snitch.instrumentor.zwriters.bookmarks.ConditionEndBookmark;
import snitch.specifications.MethodSpecification;
import snitch.specifications.operations.SecurityOperation;
import snitch.utils.Nil;

import soot.Unit;
import soot.jimple.AbstractStmtSwitch;
import soot.jimple.AssignStmt;
import soot.jimple.GotoStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.IntConstant;
import soot.jimple.InvokeStmt;
import soot.jimple.LookupSwitchStmt;
import soot.jimple.NopStmt;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.Stmt;
import soot.jimple.TableSwitchStmt;
import soot.jimple.ThrowStmt;

/**
 * Rewrites each Jimple statement into instrumented code, written into the writer that belongs to
 * the statement's basic block. Statement kinds without a case are rejected.
 */
public class DynamicStatementRewriter extends AbstractStmtSwitch<Nil> implements StatementRewriter, ExpressionDelegator {

    private final ExpressionRewriter erw;
    private final MethodInstrumentationEnvironment mEnv;
    private final Map<BasicBlock, OmniWriter> writers;

    private OmniWriter activeWriter;

    public DynamicStatementRewriter(MethodInstrumentationEnvironment mEnv, Map<BasicBlock, OmniWriter> writers) {
        this.mEnv = mEnv;
        this.writers = writers;
        this.erw = new DynamicReentrantExpressionRewriter(mEnv);
    }

    @Override
    public MethodInstrumentationEnvironment getEnvironment() {
        return mEnv;
    }

    @Override
    public StatementRewriter rewrite(AnnotatedUnit au) {
        // The case methods write through activeWriter, so it is set only while one statement is
        // applied and cleared afterwards.
        final BasicBlock block = Utils.blockOf(au);
        activeWriter = writers.get(block);
        au.getUnit().apply(this);
        // A block that falls through into a join sets the join's flow local after its last unit.
        if (au.equals(block.getUnits().getLast()) && au.getUnit().fallsThrough() && !au.getUnit().branches())
            activeWriter.$(initializeDescendantFlows(block, null));
        activeWriter = null;
        return this;
    }

    @Override
    public ExpressionRewriter getExpressionRewriter() {
        return erw;
    }

    public void caseNopStmt(NopStmt stmt) {
        activeWriter.$(JimpleStatements.NoOp());
    }

    public void caseIdentityStmt(IdentityStmt stmt) {
        YSecurityLabel pc = Utils.blockOf(stmt).getFlowLocal();
        InstrumentedReference local = erw.rewrite(stmt.getLeftOp(), pc).asReference();
        InstrumentedExpression idRef = erw.rewrite(stmt.getRightOp(), pc).asExpression();
        activeWriter.$(idRef.assignTo(local));
    }

    public void caseAssignStmt(AssignStmt stmt) {
        YSecurityLabel pc = Utils.blockOf(stmt).getFlowLocal();
        InstrumentedReference left = erw.rewrite(stmt.getLeftOp(), pc).asReference();
        InstrumentedExpression right = erw.rewrite(stmt.getRightOp(), pc).asExpression();
        // The assignment check is emitted before the store, so it runs while the target still
        // holds its old value.
        activeWriter
                .$(left.testAssignment(pc))
                .$(right.assignTo(left));
    }

    public void caseInvokeStmt(InvokeStmt stmt) {
        var ivk = erw.rewrite(stmt.getInvokeExpr(), Utils.blockOf(stmt).getFlowLocal()).asComputation();
        // Setup and cleanup surround the call in that order, so whatever setup prepares is in
        // place when the invoke runs.
        activeWriter
                .$(ivk.setup())
                .$(JimpleStatements.Invoke(ivk.getValue()))
                .$(ivk.cleanup());
    }

    public void caseReturnVoidStmt(ReturnVoidStmt stmt) {
        // Call termination is written before the return because nothing after the return executes.
        activeWriter.monitor().ZterminateCall().close()
                    .$(JimpleStatements.Return());
    }

    private void enforceSecurityOperation(@NotNull YSecurityLabel label, @NotNull SecurityOperation secOp) {
        // @NotNull alone does not stop a null at runtime, so the operation is checked here.
        if (secOp == null)
            throw new IllegalStateException("Security operation may not be null");
        // Operations that are not useful emit no code at all.
        if (!secOp.isUseful())
            return;
        activeWriter.security().enforce(label, secOp);
    }

    private void enforceReturnValueSpecification(@NotNull YSecurityLabel returnLabel,
                                                 @NotNull MethodSpecification mSpec) {
        enforceSecurityOperation(returnLabel, mSpec.getReturnType().getOperation());
    }

    public void caseReturnStmt(ReturnStmt stmt) {
        var result = erw.rewrite(stmt.getOp(), Utils.blockOf(stmt).getFlowLocal()).asExpression();
        // No fresh label name is supplied here: if toLabel needs one, this throws Error.
        var resultLabel = result.getSecurityLevel().toLabel(activeWriter, () -> {
            throw new Error();
        });
        // The return value specification is enforced before the call is terminated and the method
        // returns.
        if (mEnv.isSpecifiedMethod())
            enforceReturnValueSpecification(resultLabel, mEnv.getSpecification());
        activeWriter.monitor().ZterminateCallWithValue(resultLabel).close()
                    .$(JimpleStatements.Return(result.getValue()));
    }

    public void caseThrowStmt(ThrowStmt stmt) {
        var exception = erw.rewrite(stmt.getOp(), Utils.blockOf(stmt).getFlowLocal()).asExpression();
        activeWriter.monitor().ZterminateCallWithException(exception.getSecurityLevel().toLabel(activeWriter, () -> {
                        throw new Error();
                    })).close()
                    .$(JimpleStatements.Throw(exception.getValue()));
    }

    /**
     * The returned writing reads a single iterator captured at creation, so it emits code only the
     * first time it is applied. It sets the flow local of each successor before the jump into it,
     * on that edge. A successor whose flow has the parent flow among its parents runs under the
     * parent's pc raised by the condition: the parent's branch local gets the least upper bound of
     * the two, and each such label copies it. Without a condition (a block that goes on to a single
     * successor) only joins are set, a child join to the parent's pc. A join that does not have the
     * parent flow among its parents closes the branches that the parent lies in: it gets the pc of
     * {@link #joinedFlowLocal}.
     * Flow labels already handled and other successors are skipped.
     */
    private Writing<OmniWriter, OmniWriter> initializeDescendantFlows(BasicBlock parent,
                                                                      YSecurityLabel conditionLabel) {
        final var parentFlow = parent.getFlow();
        final var descendentNodes = parent.getNode().iterateOutbound();
        final var seenFlowLocals = new HashSet<YSecurityLabel>();
        return (w) -> {
            // A branch sets the pc of its branches even when no successor reads it: a block after
            // a loop that begins at a successor does. A block without a condition passes on its pc.
            final YSecurityLabel childFlowLabel = conditionLabel == null
                    ? parentFlow.getFlowLocal() : parentFlow.getBranchLocal();
            if (conditionLabel != null && seenFlowLocals.add(childFlowLabel)) {
                activeWriter.var(childFlowLabel);
                activeWriter.monitor().ZleastUpperBound(childFlowLabel, parentFlow.getFlowLocal(), conditionLabel).close();
            }
            while (descendentNodes.hasNext()) {
                final var descendentFlow = descendentNodes.next().getValue().getFlow();
                final var descendentFlowLabel = descendentFlow.getFlowLocal();
                final boolean child = descendentFlow.getParents().contains(parentFlow);
                if (seenFlowLocals.contains(descendentFlowLabel)
                        || !(descendentFlow.isJoin() || child && conditionLabel != null))
                    continue;
                activeWriter.var(descendentFlowLabel);
                activeWriter.$(JimpleStatements.Assignment(descendentFlowLabel,
                        child ? childFlowLabel : joinedFlowLocal(parentFlow, descendentFlow)));
                seenFlowLocals.add(descendentFlowLabel);
            }
            return w;
        };
    }

    /**
     * The pc that an edge from a block of the given flow brings into a join that does not have
     * that flow among its parents: going up its single parents, the pc of the first flow whose
     * parent is one of the join's parents, inside the branch that flow began; the block's own pc
     * if there is none.
     */
    private static YSecurityLabel joinedFlowLocal(Flow flow, Flow join) {
        final Set<Flow> joined = join.getParents(), seen = new HashSet<>();
        for (Flow f = flow; seen.add(f); ) {
            final Set<Flow> parents = f.getParents();
            if (parents.size() != 1)
                break;
            final Flow parent = parents.iterator().next();
            if (joined.contains(parent))
                return f.getFlowLocal();
            f = parent;
        }
        return flow.getFlowLocal();
    }

    private void buildBranchingJump(BasicBlock parent,
                                    Stmt conditionalJump,
                                    YSecurityLabel conditionLabel) {
        // The original insertion rule is saved so that it can be restored once the jump has been
        // written.
        final var stdInsert = activeWriter.getStdInsertion();
        activeWriter
                .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(ConditionBeginBookmark.class)))
                .$(initializeDescendantFlows(parent, conditionLabel))
                .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(ConditionEndBookmark.class)))
                .$(conditionalJump)
                .setStdInsertion(stdInsert);
    }

    private Unit rewrittenTarget(Unit target) {
        // Jumps must land on the first unit of the target block's rewritten code. The target block
        // therefore needs a writer that already holds code.
        return writers.get(Utils.blockOf(target)).getFirst();
    }

    public void caseIfStmt(IfStmt stmt) {
        final var block = Utils.blockOf(stmt);
        var condition = erw.rewrite(stmt.getCondition(), block.getFlowLocal()).asExpression();
        YSecurityLabel conditionLabel = condition.getSecurityLevel()
                .toLabel(activeWriter, () -> "label$cond$" + stmt.hashCode());
        activeWriter.var(conditionLabel);
        buildBranchingJump(
                block,
                JimpleStatements.If(
                        condition.getValue(),
                        rewrittenTarget(stmt.getTarget())
                ),
                conditionLabel
        );
    }

    public void caseGotoStmt(GotoStmt stmt) {
        activeWriter.$(initializeDescendantFlows(Utils.blockOf(stmt), null)).$(
                JimpleStatements.GoTo(rewrittenTarget(stmt.getTarget()))
        );
    }

    public void caseLookupSwitchStmt(LookupSwitchStmt stmt) {
        final var block = Utils.blockOf(stmt);
        var key = erw.rewrite(stmt.getKey(), block.getFlowLocal()).asExpression();
        var keyLabel = key.getSecurityLevel().toLabel(activeWriter, () -> {
            throw new Error();
        });
        List<IntConstant> lookupValues = stmt.getLookupValues();
        // The targets are mapped in their original order so that they stay parallel to
        // lookupValues.
        List<Unit> rewrittenTargets = stmt.getTargets()
                .stream().map(this::rewrittenTarget).toList();
        Unit rewrittenDefaultTarget = rewrittenTarget(stmt.getDefaultTarget());
        buildBranchingJump(
                block,
                JimpleStatements.LookupSwitch(
                        key.getValue(),
                        lookupValues,
                        rewrittenTargets,
                        rewrittenDefaultTarget
                ),
                keyLabel
        );
    }

    public void caseTableSwitchStmt(TableSwitchStmt stmt) {
        final var block = Utils.blockOf(stmt);
        var key = erw.rewrite(stmt.getKey(), block.getFlowLocal()).asExpression();
        var keyLabel = key.getSecurityLevel().toLabel(activeWriter, () -> {
            throw new Error();
        });
        final var loIdx = stmt.getLowIndex();
        final var hiIdx = stmt.getHighIndex();
        final var rewrittenTargets = stmt.getTargets().stream().map(this::rewrittenTarget).toList();
        final var rewrittenDefaultTarget = rewrittenTarget(stmt.getDefaultTarget());
        buildBranchingJump(
                block,
                JimpleStatements.TableSwitch(key.getValue(), loIdx, hiIdx, rewrittenTargets, rewrittenDefaultTarget),
                keyLabel
        );
    }

    /**
     * Fails on any statement kind without a case, naming its class.
     */
    public void defaultCase(Object obj) {
        throw new UnsupportedOperationException(obj.getClass().getCanonicalName());
    }

}
