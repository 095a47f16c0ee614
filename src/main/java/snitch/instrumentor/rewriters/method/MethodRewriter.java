/*
 * Rewrites one Soot method body into an instrumented body that tracks security labels at run time.
 * instrumentMethod prunes unreachable units and runs MethodAnalysis to get a graph of basic
 * blocks. It then gives each reached block its own OmniWriter, whose bookmarks fix the order of
 * the generated sections. WriterInitializer fills each writer with a prelude that depends on the
 * block kind, and DynamicStatementRewriter then writes each original unit's rewritten code into
 * those same writers. The writers' bodies are concatenated in original unit order, traps are
 * rebuilt over nop markers, and the result is installed and validated as the active body.
 */
package snitch.instrumentor.rewriters.method;

import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.stream.Stream;

import snitch.instrumentor.Utils;
import snitch.instrumentor.analyses.MethodAnalysis;
import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.blocks.CompleteBlockVisitor;
import snitch.instrumentor.blocks.HeadExceptionBlock;
import snitch.instrumentor.blocks.HeadProcedureBlock;
import snitch.instrumentor.blocks.TailExceptionBlock;
import snitch.instrumentor.blocks.TailProcedureBlock;
import snitch.instrumentor.envs2.ClassInstrumentationEnvironment;
import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;
import snitch.instrumentor.rewriters.dynamic.DynamicStatementRewriter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.SecurityField;
import snitch.instrumentor.values.ZControlLocal;
import snitch.instrumentor.values.ZSnitchLocal;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.DeclarationOpWriter;
import snitch.instrumentor.zwriters.MonitorOpWriter;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;
import snitch.instrumentor.zwriters.bookmarks.BeginBookmark;
import snitch.instrumentor.zwriters.bookmarks.BootstrapBookmark;
import snitch.instrumentor.zwriters.bookmarks.ConditionBeginBookmark;
import snitch.instrumentor.zwriters.bookmarks.ConditionEndBookmark;
import snitch.instrumentor.zwriters.bookmarks.DeclarationsBookmark;
import snitch.instrumentor.zwriters.bookmarks.EndBookmark;
import snitch.instrumentor.zwriters.bookmarks.FieldsInitializationBookmark;
import snitch.instrumentor.zwriters.bookmarks.IdentityLabelsBookmark;
import snitch.instrumentor.zwriters.bookmarks.IdentityStatementsBookmark;
import snitch.instrumentor.zwriters.bookmarks.MonitorChecksBookmark;
import snitch.instrumentor.zwriters.bookmarks.TrapBookmark;
import snitch.specifications.ClassSpecification;
import snitch.utils.MultiTriggerTaskScheduler;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;
import snitch.utils.graph.traversers.PrunedBreadthFirstTraverser;

import soot.Body;
import soot.Local;
import soot.SootMethod;
import soot.Trap;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;
import soot.jimple.LongConstant;
import soot.jimple.toolkits.scalar.UnreachableCodeEliminator;

/**
 * Keeps only the class-level environment as a field; all per-method state lives in locals and the
 * MethodInstrumentationEnvironment, so one instance can rewrite several methods of the class in
 * turn.
 */
public class MethodRewriter {

    private final ClassInstrumentationEnvironment cEnv;

    public MethodRewriter(ClassInstrumentationEnvironment cEnv) {
        this.cEnv = cEnv;

    }

    /**
     * The order of these steps matters. instrument() walks method.getActiveBody(), so the new body
     * may replace it only after instrument() returns. The analyses assume that the entry reaches
     * every block, so the units that no path reaches (such as javac's goto after a loop that a
     * break left behind) are removed from the body first.
     */
    public void instrumentMethod(SootMethod method) {
        // Reuses the active body if there is one, otherwise has Soot build it, so the
        // unreachable-code pass works on the same body that instrument() later walks through
        // getActiveBody().
        Body body = method.hasActiveBody() ? method.getActiveBody() : method.retrieveActiveBody();
        UnreachableCodeEliminator.v().transform(body);
        MethodAnalysis mAnalysis = new MethodAnalysis(body);
        MethodInstrumentationEnvironment mEnv = setupMethodInstrumentationEnvironment(method);
        // Must run before instrument(), which looks up the writer of every unit's block and writes
        // into it.
        Map<BasicBlock, OmniWriter> blockWriters = setupBlockWriters(mAnalysis, mEnv, method);
        JimpleBody instrumentedBody = instrument(method, mEnv, blockWriters);
        replaceAndValidateBody(method, instrumentedBody);
    }

    private MethodInstrumentationEnvironment setupMethodInstrumentationEnvironment(SootMethod method) {
        // A Soot subsignature has the form "returnType name(params)", so index 1 keeps the name
        // and parameter list, e.g. "void run(int)" gives "run(int)"; this is the key for the
        // method specification lookup.
        String signature = method.getSubSignature().split(" ")[1];
        // Only a specified class with a matching entry gets the specification-backed environment;
        // every other method gets the default one.
        if (cEnv.isSpecifiedClass() && cEnv.getSpecification().hasMethodSpecification(signature)) {
            return new MethodInstrumentationEnvironment(cEnv, method, cEnv.getSpecification().getMethodSpecification(signature));
        } else {
            return new MethodInstrumentationEnvironment(cEnv, method);
        }
    }

    /**
     * Returns the writers keyed by block; each one already holds its bookmarks, a standard
     * insertion point just before ConditionBeginBookmark, and the block's prelude.
     */
    private Map<BasicBlock, OmniWriter> setupBlockWriters(MethodAnalysis analysis, MethodInstrumentationEnvironment mEnv, SootMethod method) {
        WeaklyConnectedGraph<BasicBlock> blockGraph = analysis.getBlockGraph();
        Map<BasicBlock, OmniWriter> blockWriters = new HashMap<>();

        /* tasks are actually Nodes but MultiTriggerTaskScheduler automatically 
        converts nodes to their values */
        MultiTriggerTaskScheduler<Node<BasicBlock>, BasicBlock> scheduler
                = new MultiTriggerTaskScheduler<>(blockGraph.getRoots(), t -> t.getValue().getParents());

        WriterInitializer writerInitializer = new WriterInitializer(mEnv, method);
        ProceduralLabelArgumentSolver labelArgumentSolver = new ProceduralLabelArgumentSolver(mEnv);
        // Each traversal creates a writer for every unexplored node it touches, fills it, then
        // triggers the block so the scheduler can release tasks that list it among their parents.
        PrunedBreadthFirstTraverser<BasicBlock> traverser
            = new PrunedBreadthFirstTraverser<BasicBlock>()
                .setSuccessorsFunction(Node::iterateOutbound)
                .onTouchUnexplored(n -> {
                    BasicBlock block = n.getValue();
                    // All writers share one label-argument solver, so its local counter keeps
                    // generated argument locals distinct across the blocks of the method.
                    OmniWriter writer = new OmniWriter(mEnv.getMonitor(), labelArgumentSolver);
                    blockWriters.put(block, writer);
                    writer
                        .$(writeBookmarks())

                        /* standard insertion procedure */
                        .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(ConditionBeginBookmark.class)))

                        .$(block.accept(writerInitializer, analysis));

                        // The trigger comes after block.accept has been applied.
                        scheduler.trigger(block);
                });
        
        // Each available task becomes a new traversal root; the loop ends once the scheduler
        // reports none left.
        while (scheduler.hasAvailableTasks()) {
            traverser.setRoot(scheduler.getTask()).traverse();
        }

        return blockWriters;
    }

    /**
     * Code is inserted "before" a bookmark, so it lands after the previous one. For example,
     * bootstrap code precedes BootstrapBookmark and field initializations follow it. Reordering
     * this list reorders the generated code.
     */
    private Writing<OmniWriter, OmniWriter> writeBookmarks() {
        // Standard insertion targets ConditionBeginBookmark, so ordinary statement code lands
        // after TrapBookmark, while head-block preludes target BootstrapBookmark,
        // FieldsInitializationBookmark and DeclarationsBookmark instead.
        return w -> w
            .$(w.bookmark(BeginBookmark.class))
            .$(w.bookmark(IdentityStatementsBookmark.class))
            .$(w.bookmark(BootstrapBookmark.class))
            .$(w.bookmark(FieldsInitializationBookmark.class))
            .$(w.bookmark(DeclarationsBookmark.class))
            .$(w.bookmark(IdentityLabelsBookmark.class))
            .$(w.bookmark(MonitorChecksBookmark.class))
            .$(w.bookmark(TrapBookmark.class))
            .$(w.bookmark(ConditionBeginBookmark.class))
            .$(w.bookmark(ConditionEndBookmark.class))
            .$(w.bookmark(EndBookmark.class));
    }
    
    /**
     * Builds each block's prelude.
     */
    private class WriterInitializer extends CompleteBlockVisitor<MethodAnalysis, Writing<OmniWriter, OmniWriter>> {

        private final MethodInstrumentationEnvironment mEnv;
        private final SootMethod method;

        public WriterInitializer(MethodInstrumentationEnvironment mEnv, SootMethod method) {
            this.mEnv = mEnv;
            this.method = method;
        }

        /**
         * Records the call under callId with the method's numeric handle from the program
         * environment; a static initializer uses its own acknowledgement operation. The parameter
         * method shadows the field of the same name, and the handle is looked up when the writing
         * is built, not when it is applied.
         */
        private <R extends WriterTemplate<R, ?>> Writing<MonitorOpWriter<R>, MonitorOpWriter<R>> acknowledgeCall(
            ZControlLocal callId, SootMethod method) {
            LongConstant handle = SootConstant.Long(mEnv.getClassEnvironment()
                .getProgramEnvironment().handleOf(method));
            return w -> {
                if (method.isStaticInitializer()) {
                    w.ZacknowledgeStaticInitializerCall(callId, handle);
                } else {
                    w.ZacknowledgeCall(callId, handle);
                }

                return w;
            };
        }

        /**
         * Sets the class's label fields to the pc label only in a static initializer or a
         * constructor; any other method gets a writing that changes nothing. A field is kept if it
         * is not final and either the class has no specification, the field has none, or its
         * specified security type has an undefined operation.
         */
        private Writing<OmniWriter, OmniWriter> initializeLabelFields(SootMethod method, YSecurityLabel pc) {
            if (method.isStaticInitializer() || method.isConstructor()) {
                Stream<SecurityField> fieldsToInitialize = cEnv.getSecurityFields().stream()
                    .filter(f -> { // filter out final fields
                        if (f.isFinal()) {
                            return false;
                        }

                        if (!cEnv.isSpecifiedClass()) {
                            return true;
                        }

                        /* filter out fields with specified security annotations */
                        ClassSpecification cSpec = cEnv.getSpecification();

                        if (!cSpec.hasFieldSpecification(f.getMirroredField().getName())) {
                            return true;
                        }

                        return cSpec
                            .getFieldSpecification(f.getMirroredField().getName())
                            .getSecurityType()
                                .getOperation()
                                .isUndefined();
                    });

                // The stream is lazy, so every filter runs only at toList; static initializers
                // keep static fields and constructors keep instance fields. The throw after this
                // is reached only if neither holds, which the enclosing test rules out.
                if (method.isStaticInitializer()) {
                    return initializeLabelFields(
                        fieldsToInitialize
                            .filter(f -> f.isStatic())
                            .toList(), pc);
                } else if (method.isConstructor()) {
                    return initializeLabelFields(
                        fieldsToInitialize
                            .filter(f -> !f.isStatic())
                            .toList(), pc);
                }

                throw new Error();
            }

            return w -> w;
        }

        /**
         * Static fields are written through the class, instance fields through the this local, so
         * instance fields may only be passed where a this local exists, as in a constructor.
         */
        private Writing<OmniWriter, OmniWriter> initializeLabelFields(Collection<SecurityField> fields, 
            YSecurityLabel pc) {
            return w -> {
                for (SecurityField field : fields) {
                    if (field.isStatic()) {
                        w.$(JimpleStatements.Assignment(JimpleExpressions.Field(field), pc));
                    } else {
                        w.$(JimpleStatements.Assignment(JimpleExpressions.Field(
                                mEnv.getThisLocal(), field), pc));        
                    }
                }
                
                return w;
            };
        }

        /**
         * The this local of an instance method and the parameter locals are excluded from the
         * declarations that declareLocalsAndLabels writes.
         */
        private Set<ZSnitchLocal> skippableLocals() {
            HashSet<ZSnitchLocal> localSet = new HashSet<>();
            if (!method.isStatic()) {
                localSet.add(mEnv.getThisLocal());
            }
            localSet.addAll(Arrays.asList(mEnv.getParameterLocals()));

            return localSet;
        }

        /**
         * Declares the instrumented counterpart of each local the analysis lists for the block,
         * labelling each with the block's flow local; a block with nothing to declare gets a no-op
         * writing. Sets.difference is a live view, so the difference is computed while the writing
         * iterates it.
         */
        private Writing<OmniWriter, OmniWriter> declareLocalsAndLabels(BasicBlock block, MethodAnalysis analysis) {
            if (!analysis.hasLocalsToDeclare(block)) {
                return w -> w;
            }

            YSecurityLabel blockFlowLocal = analysis.getBlockFlow(block).getFlowLocal();
            Sets.SetView<Local> locals 
                = Sets.difference(analysis.getDeclaredLocals(block), skippableLocals());

            return ow -> {
                DeclarationOpWriter<OmniWriter> declarator = ow.declarations();
                for (Local local : locals) {
                    declarator.declare(mEnv.getInstrumentedLocal(local), blockFlowLocal);
                }

                // close() hands back the OmniWriter that the writing must return.
                return declarator.close();
            };
        }

        /**
         * Entry prelude of the method: before BootstrapBookmark it declares and loads the monitor,
         * declares the call-id local and acknowledges the call, then declares the flow local and
         * reads the current pc into it. Label fields go before FieldsInitializationBookmark and
         * declarations before DeclarationsBookmark. The caller's standard insertion is saved first
         * and restored last, so later statement code still lands before ConditionBeginBookmark.
         */
        @Override
        public Writing<OmniWriter, OmniWriter> visitHeadProcedureBlock(HeadProcedureBlock hpb, MethodAnalysis analysis) {
            Flow blockFlow = analysis.getBlockFlow(hpb);
            YSecurityLabel blockFlowLocal = blockFlow.getFlowLocal();

            return ow -> {
                BiConsumer<Unit, WriterTemplate<?, ?>> stdInsertion = ow.getStdInsertion();

                ow
                    .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(BootstrapBookmark.class)))
                    .var(mEnv.getMonitor())
                        .monitor()
                        .ZloadMonitor()

                        .var(mEnv.getCallIdLocal())
                        .$(acknowledgeCall(mEnv.getCallIdLocal(), method))

                        .var(blockFlowLocal)
                        .ZgetPc(blockFlowLocal)

                    .close()

                    .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(FieldsInitializationBookmark.class)))
                    .$(initializeLabelFields(method, blockFlowLocal))

                    .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(DeclarationsBookmark.class)))
                    .$(declareLocalsAndLabels(hpb, analysis))
                    
                    .setStdInsertion(stdInsertion);

                return ow;
            };
        }

        /**
         * Handler-entry prelude: it only reads the pc into the block's flow local before
         * BootstrapBookmark and declares the block's locals, with no monitor load or call
         * acknowledgement, then restores the saved standard insertion.
         */
        @Override
        public Writing<OmniWriter, OmniWriter> visitHeadExceptionBlock(HeadExceptionBlock heb, MethodAnalysis analysis) {
            Flow blockFlow = analysis.getBlockFlow(heb);
            YSecurityLabel blockFlowLocal = blockFlow.getFlowLocal();

            return ow -> {
                BiConsumer<Unit, WriterTemplate<?, ?>> stdInsertion = ow.getStdInsertion();

                ow
                    .setStdInsertion((u, w) -> w.$before(u, ow.getBookmark(BootstrapBookmark.class)))
                    .monitor()
                    
                    .var(blockFlowLocal)
                    .ZgetPc(blockFlowLocal)
                    
                .close()
                    .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(DeclarationsBookmark.class)))
                    .$(declareLocalsAndLabels(heb, analysis))
                    .setStdInsertion(stdInsertion);

                return ow;
            };
        }

        @Override
        public Writing<OmniWriter, OmniWriter> visitTailProcedureBlock(TailProcedureBlock tpb, MethodAnalysis analysis) {
            return visitTailBlock(tpb, analysis);
        }

        @Override
        public Writing<OmniWriter, OmniWriter> visitTailExceptionBlock(TailExceptionBlock teb, MethodAnalysis analysis) {
            return visitTailBlock(teb, analysis);
        }   

        /**
         * Shared by both tail kinds: only the block's declarations are written, under
         * DeclarationsBookmark, and the standard insertion is put back afterwards.
         */
        private Writing<OmniWriter, OmniWriter> visitTailBlock(BasicBlock block, MethodAnalysis analysis) {
            return ow -> {
                BiConsumer<Unit, WriterTemplate<?, ?>> stdInsertion = ow.getStdInsertion();

                ow 
                    .setStdInsertion((u, w) -> w.$before(u, w.getBookmark(DeclarationsBookmark.class)))
                    .$(declareLocalsAndLabels(block, analysis))
                    .setStdInsertion(stdInsertion);

                return ow;
            };
        }
    }

    /**
     * The writer is closed and then yields its body. Locals, units and traps are appended, so
     * block bodies are concatenated in the order of the calls; a local that an earlier block
     * declared already, such as the flow local of a join that each of its
     * parents sets before the jump, is not added twice. Returns the block's first unit.
     */
    private Unit appendToBody(JimpleBody body, OmniWriter writer) {
        JimpleBody writtenCode = writer.close().close();

        writtenCode.getLocals().stream().filter(l -> !body.getLocals().contains(l)).forEach(body.getLocals()::add);
        body.getUnits().addAll(writtenCode.getUnits());
        body.getTraps().addAll(writtenCode.getTraps());
        // The head is the first unit in bookmark order, which may be prelude code rather than a
        // rewritten statement, and it is the target used for handlers when traps are rebuilt.
        return writtenCode.getUnits().getFirst();
    }

    /**
     * Walks the original units in order, writing each unit's rewritten code into its block's
     * writer, and flushes a writer into the new body when the walk reaches a unit of a different
     * block. Block code therefore appears in the order in which the blocks' units first appear.
     */
    private JimpleBody instrument(SootMethod method, MethodInstrumentationEnvironment mEnv, Map<BasicBlock, OmniWriter> writers) {
        DynamicStatementRewriter statementRewriter = new DynamicStatementRewriter(mEnv, writers);

        JimpleBody instrumentedBody = Jimple.v().newBody();
        LinkedList<BasicBlock> blockOrdering = new LinkedList<>();
        // The original traps are rebuilt over a nop written before the rewritten code of their
        // begin and end units, and over the first unit of their handler's block.
        Map<Unit, Unit> trapUnits = new HashMap<>();
        Map<BasicBlock, Unit> blockHeads = new HashMap<>();
        // A unit that bounds several traps maps to a single nop, the one put last, which every
        // such trap then uses.
        for (Trap trap : method.getActiveBody().getTraps()) {
            trapUnits.put(trap.getBeginUnit(), Jimple.v().newNopStmt());
            trapUnits.put(trap.getEndUnit(), Jimple.v().newNopStmt());
        }

        for (Unit unit : method.getActiveBody().getUnits()) {
            // The nop is written before the unit is rewritten, so it precedes that unit's code.
            // Since Soot's end unit is exclusive, the rebuilt range still stops just before the
            // end unit's rewritten code: for a trap over u1, u2 with end u3, the nops sit before
            // rewritten u1 and before rewritten u3.
            if (trapUnits.containsKey(unit)) {
                writers.get(Utils.blockOf(unit)).$(trapUnits.get(unit));
            }
            statementRewriter.rewrite(AnnotatedUnit.annotationsOf(unit));

            BasicBlock unitBlock = Utils.blockOf(unit);
            // Units of the current block keep going into its writer. The previous block is flushed
            // only when a unit from another block appears, after that unit has already been
            // rewritten into its own writer.
            if (!blockOrdering.isEmpty() && blockOrdering.getLast().equals(unitBlock)) {
                continue;
            }

            if (!blockOrdering.isEmpty()) {
                blockHeads.put(blockOrdering.getLast(), appendToBody(instrumentedBody, writers.get(blockOrdering.getLast())));
            }

            blockOrdering.add(unitBlock);
        }
        
        // The loop never flushes the last block, so it is flushed here; this needs at least one
        // unit, since getLast on an empty list throws.
        blockHeads.put(blockOrdering.getLast(), appendToBody(instrumentedBody, writers.get(blockOrdering.getLast())));
        // Handlers point at the head of their block's written code, so a caught exception first
        // runs whatever prelude that block carries, such as the pc read of a head exception block.
        for (Trap trap : method.getActiveBody().getTraps()) {
            instrumentedBody.getTraps().add(Jimple.v().newTrap(trap.getException(), trapUnits.get(trap.getBeginUnit()),
                trapUnits.get(trap.getEndUnit()), blockHeads.get(Utils.blockOf(trap.getHandlerUnit()))));
        }

        return instrumentedBody;
    }

    private void replaceAndValidateBody(SootMethod method, JimpleBody newBody) {
        // A body that fails validation stops the run with Soot's error, naming what is wrong.
        method.setActiveBody(newBody);
        
        // Validation runs after the new body is installed, so on failure the method already
        // carries the instrumented body.
        newBody.validate();
    }
}
