/*
 * Shared base for rewriters of two-operand Jimple expressions. The constructor rewrites both
 * operands and asks the subclass to rebuild the expression over the rewritten values. The
 * Expression view labels the result with the least upper bound of the two operand labels, whatever
 * the operator, and assignment emits the label store before the value store.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.binary;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.Value;
import soot.jimple.BinopExpr;

abstract class BinaryOperationRewriter<T extends BinopExpr> extends RewrittenValue {
    private final InstrumentedExpression op1;
    private final InstrumentedExpression op2;

    private final T value;

    /**
     * instantiateValue runs inside this constructor, before any subclass field is set, so
     * overrides must rely only on their arguments.
     */
    protected BinaryOperationRewriter(final ModuledExpressionRewriter expressionRewriter, final T binaryOpExpr, final YSecurityLabel pc) {
        super(expressionRewriter.getEnvironment());
        // op1 is rewritten before op2, both under the same pc.
        this.op1 = expressionRewriter.rewrite(binaryOpExpr.getOp1(), pc).asExpression();
        this.op2 = expressionRewriter.rewrite(binaryOpExpr.getOp2(), pc).asExpression();
        this.value = instantiateValue(this.op1.getValue(), this.op2.getValue());
    }

    protected abstract T instantiateValue(Value op1, Value op2);

    public InstrumentedExpression asExpression() {
        return new Expression();
    }

    private class Expression implements InstrumentedExpression {

        public Expression() {}

        @Override
        public T getValue() {
            return BinaryOperationRewriter.this.value;
        }

        @Override
        public YRightSideSecurityLevel getSecurityLevel() {
            // Both casts throw ClassCastException unless each operand's level is a YSecurityLabel;
            // x + y and x == y with the same operands get the same label, leastUpperBound(label of
            // x, label of y).
            return BinaryOperationRewriter.this.mEnv.getMonitor().leastUpperBound((YSecurityLabel) BinaryOperationRewriter.this.op1.getSecurityLevel(), (YSecurityLabel) BinaryOperationRewriter.this.op2.getSecurityLevel());
        }

        @Override
        public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
            return b -> b.$(ir.storeSecurityLevel(getSecurityLevel())).$(ir.storeValue(Utils.assignmentTemplate(getValue())));
        }
    }

}
