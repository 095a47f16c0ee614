/*
 * Rewrites an array-length expression. The array operand is rewritten under pc and a new length
 * expression over its value is built. Unlike the other unary rewriters, the result label is not
 * copied from the operand: the monitor derives it from the array's label. The label is stored
 * before the value.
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

import soot.jimple.LengthExpr;

public class LengthRewriter extends RewrittenValue {
    /**
     * Rewritten array operand, whose label is the input to the length label.
     */
    private final InstrumentedExpression array;
    private final LengthExpr value;

    public LengthRewriter(
            ModuledExpressionRewriter expressionRewriter,
            LengthExpr len,
            YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());

        // Only the array operand is rewritten; the length expression has no other parts.
        this.array = expressionRewriter.rewrite(len.getOp(), pc).asExpression();
        this.value = JimpleExpressions.Length(array.getValue());
    }

    @Override public InstrumentedExpression asExpression() {
        return new Expression();
    }

    private class Expression implements InstrumentedExpression {
        @Override public LengthExpr getValue() {
            return value;
        }
        @Override public YRightSideSecurityLevel getSecurityLevel() {
            // Computed anew on each call by the monitor from the array's label; the cast requires
            // that label to be a YSecurityLabel, otherwise it throws ClassCastException.
            return mEnv.getMonitor().arrayLengthLabel((YSecurityLabel) array.getSecurityLevel());
        }
        @Override public Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference ir) {
            // The label store is written before the value store, the reverse of the call
            // rewriters' order.
            return b -> b.$(ir.storeSecurityLevel(getSecurityLevel()))
                    .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
        }
    }
}
