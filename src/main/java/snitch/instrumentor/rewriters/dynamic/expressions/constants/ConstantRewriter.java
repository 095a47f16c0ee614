package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.Value;
import soot.jimple.Constant;

/**
 * A rewritten {@link Constant}.
 *
 * @param <O> The actual return value, as extending {@link Constant} does not mean that the rewritten constant
 *            will extend it.
 */
abstract class ConstantRewriter<I extends Constant, O extends Value>
        extends RewrittenValue {

    private final YSecurityLabel pc;
    private final O value;

    /**
     * Rewrites a {@link Constant} using the value returned from {@link #instantiateValue(Constant)}.
     *
     * @param expressionRewriter Method body rewriting environment.
     * @param constant           Constant to be rewritten.
     * @param pc                 The current program-counter value.
     */
    protected ConstantRewriter(ModuledExpressionRewriter expressionRewriter, I constant, YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());
        this.pc = pc;
        // Called before subclass constructor bodies and field initializers run. Overrides may only
        // use their argument, and any field they set must have no initializer.
        this.value = instantiateValue(constant);
    }

    /**
     * Creates the rewritten value of the given constant.
     *
     * @param original Constant to be instantiated.
     * @return The rewritten constant.
     */
    protected abstract O instantiateValue(I original);

    @Override
    public InstrumentedExpression asExpression() {
        return new Expression();
    }

    /**
     * A rewriting of a constant expression.<br>
     * Assignments are straight-forward, store the security property as usual and store the constant value in the local.
     */
    protected class Expression implements InstrumentedExpression {

        @Override
        public O getValue() {
            return value;
        }

        @Override
        public YSecurityLabel getSecurityLevel() {
            // A constant depends on no data, so its label is just the program counter of the
            // context it appears in.
            return pc;
        }

        @Override
        public Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference ir) {
            // The label is stored first, then extra() runs, then the value. This ensures any
            // initialization from extra() precedes the value store.
            return b -> b
                    .$(ir.storeSecurityLevel(getSecurityLevel()))
                    .$(extra())
                    .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
        }
    }

    /**
     * Override to add extra code between storing the security label and constant value.<br>
     * Extra code should be used for instance to initialize the constant value.
     *
     * @return An empty writing by default.
     */
    protected Writing<OmniWriter, OmniWriter> extra() {
        // Emits nothing; only constants that need setup override this.
        return b -> b;
    }
}
