/*
 * Rewrites a cast expression. The operand is rewritten under pc, and a new cast of its rewritten
 * value to the original type is built. When assigned, the target receives the operand's label
 * unchanged, stored before the cast value.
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

import soot.jimple.CastExpr;

public class CastRewriter extends RewrittenValue {
    /**
     * Rewritten operand, whose label becomes the label of the whole cast.
     */
    protected final InstrumentedExpression op;
    private final CastExpr value;

    public CastRewriter(
            ModuledExpressionRewriter expressionRewriter,
            CastExpr cast,
            YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());

        // Only the operand is rewritten; the cast type is taken from the original expression
        // unchanged.
        this.op = expressionRewriter.rewrite(cast.getOp(), pc).asExpression();
        this.value = JimpleExpressions.Cast(op.getValue(), cast.getCastType());
    }

    @Override public InstrumentedExpression asExpression() {
        return new Expression();
    }

    private class Expression implements InstrumentedExpression {
        @Override public CastExpr getValue() {
            return value;
        }
        @Override public YRightSideSecurityLevel getSecurityLevel() {
            // A cast passes its operand's label through as is, whatever the target type.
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
