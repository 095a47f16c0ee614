/*
 * Rewrites a numeric negation. The operand is rewritten under pc, and a new negation of its
 * rewritten value is built. When assigned, the result takes the operand's label unchanged, stored
 * before the negated value.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.unary;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.jimple.NegExpr;

public class NegationRewriter extends RewrittenValue {
    /**
     * Rewritten operand, whose label becomes the label of the negation.
     */
    protected final InstrumentedExpression op;
    private final NegExpr value;

    public NegationRewriter(
            ModuledExpressionRewriter expressionRewriter,
            NegExpr neg,
            YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());

        // Only the operand is rewritten; negation adds nothing else to rewrite.
        this.op = expressionRewriter.rewrite(neg.getOp(), pc).asExpression();
        this.value = JimpleExpressions.Negation(op.getValue());
    }

    @Override public InstrumentedExpression asExpression() {
        return new Expression();
    }

    private class Expression implements InstrumentedExpression {
        @Override public NegExpr getValue() {
            return value;
        }
        @Override public YRightSideSecurityLevel getSecurityLevel() {
            // Negation passes its operand's label through as is, like a cast.
            return op.getSecurityLevel();
        }
        @Override public Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference ir) {
            // The label store is written before the value store, the reverse of the call
            // rewriters' order.
            return b -> b.$(ir.storeSecurityLevel(getSecurityLevel()))
                    .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
        }
    }
}
