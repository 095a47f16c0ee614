/*
 * Rewrites a Soot local into its instrumented form and offers it as two views over that one
 * instrumented local: an expression view that copies its value and security label into another
 * reference, and a reference view that can be checked by the monitor and can receive a value and a
 * label.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.unary.locals;

import java.util.function.Function;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.values.ZInstrumentedLocal;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.Local;
import soot.Value;
import soot.jimple.Stmt;

public class LocalRewriter extends RewrittenValue {
    private final ZInstrumentedLocal value;

    public LocalRewriter(ModuledExpressionRewriter expressionRewriter, Local local) {
        super(expressionRewriter.getEnvironment());
        // The instrumented counterpart is looked up once, through the environment inherited from
        // RewrittenValue, and every view created later reads this same field.
        this.value = mEnv.getInstrumentedLocal(local);
    }

    @Override
    public InstrumentedExpression asExpression() {
        return new Expression();
    }

    @Override
    public InstrumentedReference asReference() {
        return new Reference();
    }

    private class Expression implements InstrumentedExpression {
        @Override
        public ZInstrumentedLocal getValue() {
            return value;
        }

        @Override
        public YSecurityLabel getSecurityLevel() {
            return value.getLabel();
        }

        @Override
        public Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference ir) {
            // The label is stored before the value, so the target's security level is written
            // ahead of the assignment statement built from this local.
            return w ->  w
                            .$(ir.storeSecurityLevel(getSecurityLevel()))
                            .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
        }
    }

    private class Reference implements InstrumentedReference {
        @Override
        public ZInstrumentedLocal getValue() {
            return value;
        }

        @Override
        public Writing<OmniWriter, OmniWriter> testAssignment(YSecurityLabel pc) {
            return w -> w
                    .monitor().ZtestAssignment(value.getLabel(), pc).close();
        }

        @Override
        public Writing<OmniWriter, OmniWriter> storeValue(Function<Value, Stmt> template) {
            return b -> b.$(template.apply(getValue()));
        }

        @Override
        public Writing<OmniWriter, OmniWriter> storeSecurityLevel(YRightSideSecurityLevel securityLevel) {
            return w -> {
                // toLabel writes into w the code that turns the right-hand security level into
                // this local's label; the lambda then hands back the same writer.
                securityLevel.toLabel(w, value.getLabel());
                return w;
            };
        }
    }
}
