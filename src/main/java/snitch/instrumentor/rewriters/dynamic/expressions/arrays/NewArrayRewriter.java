/*
 * Rewrites a one-dimensional array allocation so its result carries a runtime label computed by
 * the monitor from the pc and the size expression. The size is rewritten once in the constructor
 * and a new NewArrayExpr is built over its rewritten value. On assignment, the Expression view
 * emits the label store into the target reference before assigning the allocation to it.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.arrays;

import java.util.List;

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

import soot.jimple.NewArrayExpr;

public class NewArrayRewriter extends RewrittenValue {

  /**
   * Kept because the monitor's label for the new array takes the pc in effect at the allocation,
   * not only the size's label.
   */
  private final YSecurityLabel pc;
  private final InstrumentedExpression arraySize;

  private final NewArrayExpr value;

  public NewArrayRewriter(final ModuledExpressionRewriter expressionRewriter, final NewArrayExpr newArrayExpr, final YSecurityLabel pc) {
    super(expressionRewriter.getEnvironment());
    this.pc = pc;
    this.arraySize = expressionRewriter.rewrite(newArrayExpr.getSize(), pc).asExpression();

    this.value = JimpleExpressions.NewArray(newArrayExpr.getBaseType(), this.arraySize.getValue());
  }

  public InstrumentedExpression asExpression() {
    return new Expression();
  }

  private class Expression implements InstrumentedExpression {

    public Expression() {}

    @Override
    public NewArrayExpr getValue() {
      return NewArrayRewriter.this.value;
    }

    @Override
    public YRightSideSecurityLevel getSecurityLevel() {
      // Wraps the single size and its label in one-element lists so this shares newArrayLabel with
      // the multi-dimensional case; for new int[n] it passes [n'] and [label of n'], n' being the
      // rewritten size.
      return NewArrayRewriter.this.mEnv.getMonitor()
                                       .newArrayLabel(NewArrayRewriter.this.pc, List.of(
                                           NewArrayRewriter.this.arraySize.getValue()), List.of(
                                           (YSecurityLabel) NewArrayRewriter.this.arraySize.getSecurityLevel()));
    }

    @Override
    public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
      return w -> w.$(ir.storeSecurityLevel(getSecurityLevel()))
          .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
    }
  }


}
