/*
 * Common machinery for rewriting a method call. The constructor rewrites the optional receiver and
 * then each argument under the given pc, collecting their new values and labels, and finally has
 * the subclass rebuild the call expression from them. The result is used either as a bare
 * computation, which brackets the call with monitor setup and cleanup, or as an expression
 * assigned to a reference. In that case the label comes from the monitor's returned label.
 * Subclasses supply the rebuilt expression and the setup code; cleanup is shared.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedComputation;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.SootMethodRef;
import soot.Value;
import soot.jimple.InvokeExpr;

abstract class InvokeRewriter<T extends InvokeExpr> extends RewrittenValue {
    /**
     * Rewritten receiver, or null for calls built through the constructor without one, such as
     * static calls.
     */
    protected final InstrumentedExpression base;
    /**
     * Parallel to argumentsLabels: index i in both lists describes argument i of the call.
     */
    protected final List<Value> argumentsValues;
    protected final List<YSecurityLabel> argumentsLabels;
    protected final T value;
    protected final YSecurityLabel pc;

    protected InvokeRewriter(ModuledExpressionRewriter expressionRewriter, T invoke, YSecurityLabel pc) {
        this(expressionRewriter, invoke, null, pc);
    }

    protected InvokeRewriter(ModuledExpressionRewriter expressionRewriter, T ivk, @Nullable Value base, YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());
        this.pc = pc;

        // handle receiver if any
        if (base != null) {
            // The receiver is rewritten before any argument, under the same pc.
            this.base = expressionRewriter.rewrite(base, pc).asExpression();
        } else {
            this.base = null;
        }

        // handle arguments
        int argCount = ivk.getArgCount();
        argumentsValues = new ArrayList<>(argCount);
        argumentsLabels = new ArrayList<>(argCount);
        for (Value arg : ivk.getArgs()) {
            // Each argument is rewritten as an expression under the caller's pc; a call with no
            // arguments leaves both lists empty.
            InstrumentedExpression rewrittenArg = expressionRewriter.rewrite(arg, pc).asExpression();
            argumentsValues.add(rewrittenArg.getValue());
            // The cast requires every argument's label to be a YSecurityLabel, otherwise
            // construction fails with ClassCastException.
            argumentsLabels.add((YSecurityLabel) rewrittenArg.getSecurityLevel());
        }

        // complete: on the call's own method reference, not on the method it resolves to (a default
        // method resolves to its interface, which a virtual call may not name)
        this.value = instantiateValue(ivk.getMethodRef());
    }
    /**
     * Called from this constructor once base and both argument lists are set but before subclass
     * fields are initialized, so implementations may rely only on state held by this class.
     */
    protected abstract T instantiateValue(SootMethodRef method);

    @Override
    public InstrumentedComputation asComputation() {
        // Each call returns a new view over the same rebuilt call, so the computation and
        // expression views share value and labels.
        return new Computation();
    }
    @Override
    public InstrumentedExpression asExpression() {
        return new Expression();
    }

    protected abstract Writing<OmniWriter, OmniWriter> setupCall();

    private class Computation extends InstrumentedComputation {
        @Override public T getValue() {
            return value;
        }
        @Override
        public Writing<OmniWriter, OmniWriter> setup() {
            // A call used as a bare statement is bracketed by the subclass's prepare step before
            // it and the shared cleanup after it.
            return $ -> $.$(setupCall());
        }
        @Override
        public Writing<OmniWriter, OmniWriter> cleanup() {
            return $ -> $.$(cleanupCall());
        }
    }
    private class Expression implements InstrumentedExpression {
        @Override public T getValue() {
            return value;
        }
        @Override public YRightSideSecurityLevel getSecurityLevel() {
            // The call's label is not derived here from the argument labels; it is whatever the
            // monitor reports as the returned label.
            return mEnv.getMonitor().getReturnedLabel();
        }
        @Override public Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference ir) {
            // Setup is written before the assignment that evaluates the call, and the returned
            // label is stored after that assignment, then cleanup; the unary rewriters store the
            // label first instead.
            return b -> b
                    .$(setupCall())
                    .$(ir.storeValue(Utils.assignmentTemplate(getValue())))
                    .$(ir.storeSecurityLevel(getSecurityLevel()))
                    .$(cleanupCall());
        }
    }

    /**
     * Cleanup is the same for every call kind and passes the method's call-id local; subclasses
     * may override it.
     */
    protected Writing<OmniWriter, OmniWriter> cleanupCall() {
        return $ -> $
                .monitor().ZcleanupMethodCall(mEnv.getCallIdLocal())
                .close();
    }
}
