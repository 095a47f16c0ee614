/*
 * Rewrites a multi-dimensional array allocation so the result carries a runtime label derived from
 * the pc and every given dimension size. Each size is rewritten in order, its value and label
 * collected into two parallel lists, and a new NewMultiArrayExpr is built from the rewritten
 * sizes. Assignment stores the label into the target before the allocation itself.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.arrays;

import java.util.ArrayList;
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

import soot.Value;
import soot.jimple.NewMultiArrayExpr;

public class NewMultiArrayRewriter extends RewrittenValue {

  private final YSecurityLabel pc;

  private final NewMultiArrayExpr value;

  /**
   * dimensions and dimensionsLabels are index-aligned: entry i of each comes from the same size
   * expression, and both are passed together to newArrayLabel.
   */
  private final List<Value> dimensions;
  private final List<YSecurityLabel> dimensionsLabels;

  public NewMultiArrayRewriter(final ModuledExpressionRewriter expressionRewriter, final NewMultiArrayExpr expr,
      final YSecurityLabel pc) {
    super(expressionRewriter.getEnvironment());
    this.pc = pc;

    // Only the sizes actually given are counted, so the lists are presized to exactly that many
    // entries.
    final int dimensionCount = expr.getSizeCount();

    this.dimensions = new ArrayList<>(dimensionCount);
    this.dimensionsLabels = new ArrayList<>(dimensionCount);

    // Sizes are rewritten in source order under one pc; the cast throws ClassCastException if a
    // size's level is not a YSecurityLabel.
    for (final Value size : expr.getSizes()) {
      final InstrumentedExpression rewrittenSize = expressionRewriter.rewrite(size, pc).asExpression();
      this.dimensions.add(rewrittenSize.getValue());
      this.dimensionsLabels.add((YSecurityLabel) rewrittenSize.getSecurityLevel());
    }

    this.value = JimpleExpressions.NewArray(expr.getBaseType(), this.dimensions);
  }

  public InstrumentedExpression asExpression() {
    return new Expression();
  }

  private class Expression implements InstrumentedExpression {

    public Expression() {}

    @Override
    public NewMultiArrayExpr getValue() {
      return NewMultiArrayRewriter.this.value;
    }

    @Override
    public YRightSideSecurityLevel getSecurityLevel() {
      // For new int[a][b] the monitor gets pc, [a', b'] and [La, Lb], with a' and b' the rewritten
      // sizes and La, Lb their labels.
      return NewMultiArrayRewriter.this.mEnv.getMonitor()
                                       .newArrayLabel(NewMultiArrayRewriter.this.pc, NewMultiArrayRewriter.this.dimensions,NewMultiArrayRewriter.this.dimensionsLabels);
    }

    @Override
    public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
      return b -> b.$(ir.storeSecurityLevel(getSecurityLevel()))
          .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
    }
  }


}
