/*
 * Rewrites a Jimple array element access so that reads and writes of the element also carry a
 * runtime security label. The constructor rewrites the base and index once and builds a fresh
 * ArrayRef over their rewritten values. The Expression view serves reads, with a label the monitor
 * derives from the array's label and the index; the Reference view serves writes, emitting a
 * monitor test call and a label store at that index alongside the value store.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.arrays;

import java.util.function.Function;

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
import soot.jimple.ArrayRef;
import soot.jimple.Stmt;

public class ArrayRefRewriter extends RewrittenValue {

  private final InstrumentedExpression base;
  private final InstrumentedExpression index;
  private final ArrayRef value;

  public ArrayRefRewriter(final ModuledExpressionRewriter expressionRewriter, final ArrayRef arrayRef, final YSecurityLabel pc) {
    super(expressionRewriter.getEnvironment());

    // Base is rewritten before index, both under the same pc; only their rewritten values and
    // labels are kept, never the original ArrayRef.
    this.base = expressionRewriter.rewrite(arrayRef.getBase(), pc).asExpression();
    this.index = expressionRewriter.rewrite(arrayRef.getIndex(), pc).asExpression();

    // Both views return this one ArrayRef instance, so a read and a write through this rewriter
    // refer to the same Jimple node.
    this.value = JimpleExpressions.ArrayElement(this.base.getValue(), this.index.getValue());
  }

  public InstrumentedExpression asExpression() {
    return new Expression();
  }

  public InstrumentedReference asReference() {
    return new Reference();
  }

  private ArrayRef getSootValue() {
    return this.value;
  }

  /**
   * The cast throws ClassCastException if the base's level is not a YSecurityLabel; every monitor
   * call in this class takes the array's label plus the index value, not a per-element label.
   */
  private YSecurityLabel getBaseLabel() {
    return (YSecurityLabel) this.base.getSecurityLevel();
  }

  private class Expression implements InstrumentedExpression {

    public Expression() {}

    @Override
    public ArrayRef getValue() {
      return ArrayRefRewriter.this.getSootValue();
    }

    @Override
    public YRightSideSecurityLevel getSecurityLevel() {
      return ArrayRefRewriter.this.mEnv.getMonitor()
                                       .arrayGetElementLabel(ArrayRefRewriter.this.getBaseLabel(), ArrayRefRewriter.this.index.getValue());
    }

    @Override
    public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
      // The label store into ir is emitted ahead of the value assignment, so the written output
      // holds both in that order.
      return w -> w.$(ir.storeSecurityLevel(getSecurityLevel()))
          .$(ir.storeValue(Utils.assignmentTemplate(getValue())));
    }
  }

  private class Reference implements InstrumentedReference {

    public Reference() {}

    @Override
    public ArrayRef getValue() {
      return ArrayRefRewriter.this.value;
    }

    @Override
    public Writing<OmniWriter, OmniWriter> testAssignment(final YSecurityLabel pc) {
      // Hands the monitor the array label, the rewritten index value and the caller's pc; the
      // monitor call is opened on w.monitor() and finished with close().
      return w -> w.monitor()
                   .ZarrayTestAssignment(ArrayRefRewriter.this.getBaseLabel(), ArrayRefRewriter.this.index.getValue(),
                       pc)
                   .close();
    }

    @Override
    public Writing<OmniWriter, OmniWriter> storeValue(final Function<Value, Stmt> template) {
      return b -> b.$(template.apply(getValue()));
    }

    @Override
    public Writing<OmniWriter, OmniWriter> storeSecurityLevel(final YRightSideSecurityLevel securityLevel) {
      // The supplier given to toLabel throws Error when invoked, so any conversion that falls back
      // on it aborts the rewrite.
      return w -> w.monitor()
                   .ZarraySetLabelAt(ArrayRefRewriter.this.getBaseLabel(),
                       ArrayRefRewriter.this.index.getValue(),
                       securityLevel.toLabel(w, () -> { throw new Error(); })).close();
    }
  }
}
