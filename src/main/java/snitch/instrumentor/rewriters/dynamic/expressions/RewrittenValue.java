/*
 * Result of rewriting a value, viewed as a computation, expression or reference; each view throws
 * UnsupportedOperationException unless a subclass overrides it.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;

public abstract class RewrittenValue {

    /**
     * Environment of the method being instrumented, shared with subclasses.
     */
    protected final MethodInstrumentationEnvironment mEnv;

    protected RewrittenValue(MethodInstrumentationEnvironment mEnv) {
        this.mEnv = mEnv;
    }

    public InstrumentedComputation asComputation() {
        throw new UnsupportedOperationException();
    }

    public InstrumentedExpression asExpression() {
        throw new UnsupportedOperationException();
    }

    public InstrumentedReference asReference() {
        throw new UnsupportedOperationException();
    }

}
