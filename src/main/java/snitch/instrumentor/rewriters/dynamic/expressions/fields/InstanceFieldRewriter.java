/*
 * Rewrites a read or write of an object field so that the field's security label travels with its
 * value. The constructor rewrites the base expression first, builds a new field reference over the
 * rewritten base, and fixes a long handle for the field. The Expression view reads the label
 * through the monitor. The Reference view checks writes and stores labels, either directly in a
 * companion field for final fields or through the monitor for all others. Both views share the
 * outer base, value and handle.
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
import soot.jimple.InstanceFieldRef;
import soot.jimple.LongConstant;
import soot.jimple.Stmt;

public class InstanceFieldRewriter extends RewrittenValue {
	/**
	 * Rewritten base object; its value is the receiver and its label is passed to the monitor on
	 * every read, check and non-final label store.
	 */
	private final InstrumentedExpression base;
	// track a copy of the original
	private final InstanceFieldRef value;
	/**
	 * Program-wide numeric handle for the field, embedded as a long constant so each monitor call
	 * can tell which field is meant.
	 */
	private final LongConstant handle;

	public InstanceFieldRewriter(final ModuledExpressionRewriter expressionRewriter,
			final InstanceFieldRef instanceFieldRef, final YSecurityLabel pc) {
		super(expressionRewriter.getEnvironment());
		// The base is rewritten under the same pc before the field reference is built, because the
		// new reference must point at the rewritten base value rather than the original one.
		this.base = expressionRewriter.rewrite(instanceFieldRef.getBase(), pc).asExpression();
		SootField field = instanceFieldRef.getField();
		this.value = JimpleExpressions.Field(this.base.getValue(), field);
		this.handle = SootConstant.Long(this.mEnv.getClassEnvironment().getProgramEnvironment().handleOf(field));
	}

	@Override
	public InstrumentedExpression asExpression() {
		// Each call returns a new view; the views hold no state of their own and read everything
		// from the enclosing rewriter.
		return new Expression();
	}

	@Override
	public InstrumentedReference asReference() {
		return new Reference();
	}

	private InstanceFieldRef getSootValue() {
		return this.value;
	}

	private class Expression implements InstrumentedExpression {
		@Override
		public InstanceFieldRef getValue() {
			return getSootValue();
		}

		@Override
		public YRightSideSecurityLevel getSecurityLevel() {
			// The cast assumes the base's level is a YSecurityLabel; any other right-side level
			// makes this throw ClassCastException.
			return InstanceFieldRewriter.this.mEnv.getMonitor().instanceFieldGetLabel(//
					InstanceFieldRewriter.this.handle, //
					InstanceFieldRewriter.this.base.getValue(), //
					(YSecurityLabel) InstanceFieldRewriter.this.base.getSecurityLevel());
		}

		@Override
		public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
			// Emits the label store before the value store, so the target reference first receives
			// the monitor-computed label of this field and then a plain assignment from the field.
			return w -> w.$(ir.storeSecurityLevel(this.getSecurityLevel())) //
					.$(ir.storeValue(Utils.assignmentTemplate(this.getValue())));
		}
	}

	private class Reference implements InstrumentedReference {
		@Override
		public InstanceFieldRef getValue() {
			return getSootValue();
		}

		@Override
		public Writing<OmniWriter, OmniWriter> testAssignment(YSecurityLabel pc) {
			// The check before a write sees the field handle, the base object, the base's label
			// and the pc. A final field is written only by the constructor of a fresh object, maybe
			// before the super call (javac's this$0), where this may not be passed to the monitor:
			// its label is stored directly and it gets no check.
			if (this.getValue().getField().isFinal())
				return w -> w;
			return w -> w.monitor() //
					.ZinstanceFieldTestAssignment(//
							InstanceFieldRewriter.this.handle, //
							InstanceFieldRewriter.this.base.getValue(), //
							(YSecurityLabel) InstanceFieldRewriter.this.base.getSecurityLevel(), //
							pc //
					).close();
		}

		@Override
		public Writing<OmniWriter, OmniWriter> storeSecurityLevel(final YRightSideSecurityLevel securityLevel) {
			return w -> {
				// Final fields take the direct path in storeLabelInFinalField, which matches
				// testAssignment skipping the monitor check for them.
				return w.$(

						(this.getValue().getField().isFinal()) //
								? this.storeLabelInFinalField(securityLevel)
								: this.storeLabelInNonFinalField(securityLevel)

				);
			};
		}

		private Writing<OmniWriter, OmniWriter> storeLabelInFinalField(final YRightSideSecurityLevel securityLevel) {
			final SecurityField labelField = InstanceFieldRewriter.this.mEnv.getClassEnvironment()
					.getSecurityField(InstanceFieldRewriter.this.value.getField());

			// Writes the label into the companion security field on the same base object as a
			// plain Jimple assignment; the fallback given to toLabel throws an Error if it is ever
			// invoked.
			return w -> w.$(JimpleStatements.Assignment(JimpleExpressions.Field(InstanceFieldRewriter.this.base.getValue(), labelField),
					securityLevel.toLabel(w, () -> {
						throw new Error();
					})));
		}

		private Writing<OmniWriter, OmniWriter> storeLabelInNonFinalField(final YRightSideSecurityLevel securityLevel) {
			// Non-final fields hand the label to the monitor together with the handle and the
			// base, and no companion field is touched.
			return w -> w.monitor().ZinstanceFieldSetLabel(//
					InstanceFieldRewriter.this.handle, InstanceFieldRewriter.this.base.getValue(), //
					securityLevel.toLabel(w, () -> {
						throw new Error();
					})).close();
		}

		@Override
		public Writing<OmniWriter, OmniWriter> storeValue(final Function<Value, Stmt> template) {
			// The template decides the statement shape and receives the rebuilt field reference as
			// the assignment target.
			return b -> b.$(template.apply(this.getValue()));
		}
	}

}
