/*
 * Rewrites an object allocation as an instrumented expression whose security level is the
 * program-counter label given at construction, so the assigned reference takes the label of the
 * context that performs the allocation.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.unary.locals;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.jimple.NewExpr;

public class NewRewriter extends RewrittenValue {
    private final NewExpr value;
    private final YSecurityLabel pc;


    public NewRewriter(ModuledExpressionRewriter expressionRewriter, NewExpr newExpr, YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());
        // A fresh allocation of the same base type is built instead of reusing the given
        // expression.
        this.value = JimpleExpressions.New(newExpr.getBaseType());
        this.pc = pc;
    }

    @Override
    public InstrumentedExpression asExpression() {
        return new Expression();
    }

    private class Expression implements InstrumentedExpression {
        @Override
        public NewExpr getValue() {
            return value;
        }

        @Override
        public YSecurityLabel getSecurityLevel() {
            return pc;
        }

        @Override
        public Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference ir) {
            // As for locals, the target's label is stored first, then the assignment built from
            // this allocation.
            return b -> b
                    .$(ir.storeSecurityLevel(getSecurityLevel()))
                    .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
        }
    }
}
