/*
 * Rewrites a read or write of a static field so that its security label travels with its value.
 * Because there is no base object, the field is identified by the reference rebuilt in the
 * constructor and by a long handle from the program environment. The Expression view asks the
 * monitor for the label by handle alone. The Reference view checks writes through the monitor and
 * stores labels either in a static companion field for final fields or through the monitor for the
 * rest.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.fields;

import java.util.function.Function;

import snitch.instrumentor.Utils;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.SecurityField;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.SootField;
import soot.Value;
import soot.jimple.LongConstant;
import soot.jimple.StaticFieldRef;
import soot.jimple.Stmt;

public class StaticFieldRewriter extends RewrittenValue {
	// track a copy of the original
	private final StaticFieldRef value;
	/**
	 * Long constant handle that names this field in every monitor call; static calls pass only the
	 * handle and, for checks, the pc.
	 */
	private final LongConstant handle;

	public StaticFieldRewriter(final ModuledExpressionRewriter expressionRewriter,
			final StaticFieldRef staticFieldRef) {
		super(expressionRewriter.getEnvironment());
		SootField field = staticFieldRef.getField();
		this.value = JimpleExpressions.Field(field);
		this.handle = SootConstant.Long(this.mEnv.getClassEnvironment().getProgramEnvironment().handleOf(field));
	}

	@Override
	public InstrumentedExpression asExpression() {
		return new Expression();
	}

	@Override
	public InstrumentedReference asReference() {
		return new Reference();
	}

	private StaticFieldRef getSootValue() {
		return this.value;
	}

	private class Expression implements InstrumentedExpression {
		@Override
		public StaticFieldRef getValue() {
			return getSootValue();
		}

		@Override
		public YRightSideSecurityLevel getSecurityLevel() {
			// The label depends only on the handle, since there is no receiver or base label to
			// combine with it.
			return StaticFieldRewriter.this.mEnv.getMonitor().staticFieldGetLabel(//
					StaticFieldRewriter.this.handle);
		}

		@Override
		public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
			// As with instance fields, the label is stored first and the value second.
			return b -> b.$(ir.storeSecurityLevel(this.getSecurityLevel())).$(
					ir.storeValue(Utils.assignmentTemplate(this.getValue())));
		}
	}

	private class Reference implements InstrumentedReference {
		@Override
		public StaticFieldRef getValue() {
			return getSootValue();
		}

		@Override
		public Writing<OmniWriter, OmniWriter> testAssignment(YSecurityLabel pc) {
			// Unlike the instance case, final static fields are not exempted here: every write,
			// final or not, emits the monitor check with the handle and the pc.
			return w -> w.monitor() //
					.ZstaticFieldTestAssignment(//
							StaticFieldRewriter.this.handle, pc //
					).close();
		}

		@Override
		public Writing<OmniWriter, OmniWriter> storeValue(final Function<Value, Stmt> template) {
			return b -> b.$(template.apply(this.getValue()));
		}

		@Override
		public Writing<OmniWriter, OmniWriter> storeSecurityLevel(final YRightSideSecurityLevel securityLevel) {
			// Picks the label store by the field's finality, in the same way as the instance
			// rewriter.
			return w -> w.$(

					(this.getValue().getField().isFinal()) //
							? this.storeLabelInFinalField(securityLevel)
							: this.storeLabelInNonFinalField(securityLevel)

			);
		}

		private Writing<OmniWriter, OmniWriter> storeLabelInFinalField(final YRightSideSecurityLevel securityLevel) {
			final SecurityField labelField = StaticFieldRewriter.this.mEnv.getClassEnvironment()
					.getSecurityField(StaticFieldRewriter.this.value.getField());

			// Assigns the label to the static companion field found for this field; the fallback
			// passed to toLabel throws an Error if it is ever invoked.
			return w -> w.$(JimpleStatements.Assignment(JimpleExpressions.Field(labelField), securityLevel.toLabel(w, () -> {
				throw new Error();
			})));
		}

		private Writing<OmniWriter, OmniWriter> storeLabelInNonFinalField(final YRightSideSecurityLevel securityLevel) {
			// For non-final static fields the monitor records the label, keyed by the handle.
			return w -> w.monitor().ZstaticFieldSetLabel(//
					StaticFieldRewriter.this.handle, //
					securityLevel.toLabel(w, () -> {
						throw new Error();
					})).close();
		}
	}

}
