/*
 * Rewrites an instance-of test. The operand is rewritten under pc, and a new test of its rewritten
 * value against the original check type is built. When assigned, the boolean result takes the
 * operand's label unchanged, stored before the value.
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

import soot.jimple.InstanceOfExpr;

public class InstanceOfRewriter extends RewrittenValue {
    /**
     * Rewritten operand, whose label becomes the label of the test result.
     */
    protected final InstrumentedExpression op;
    private final InstanceOfExpr value;

    public InstanceOfRewriter(
            ModuledExpressionRewriter expressionRewriter,
            InstanceOfExpr expr,
            YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());

        // Only the operand is rewritten; the check type is copied from the original expression.
        op = expressionRewriter.rewrite(expr.getOp(), pc).asExpression();
        this.value = JimpleExpressions.InstanceOf(op.getValue(), expr.getCheckType());
    }

    @Override public InstrumentedExpression asExpression() {
        return new Expression();
    }

    private class Expression implements InstrumentedExpression {
        @Override public InstanceOfExpr getValue() {
            return value;
        }
        @Override public YRightSideSecurityLevel getSecurityLevel() {
            // The test result carries exactly the operand's label, so learning the type is labeled
            // like reading the reference itself.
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
