/*
 * Rewrites a parameter identity reference so the parameter gets its label from the monitor by
 * index. For methods with a specification, it also enforces the parameter's declared security
 * operation.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.identity;

import java.util.function.BiConsumer;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;
import snitch.instrumentor.zwriters.bookmarks.MonitorChecksBookmark;
import snitch.specifications.operations.SecurityOperation;

import soot.Unit;
import soot.jimple.ParameterRef;

public class ParameterRewriter extends IdentityRefRewriter<ParameterRef> {

	public ParameterRewriter(final ModuledExpressionRewriter expressionRewriter, final ParameterRef parameterRef) {
		// Only the type and the index are carried into the new parameter reference.
		super(expressionRewriter.getEnvironment(), JimpleExpressions.Parameter(//
				parameterRef.getType(), //
				parameterRef.getIndex()//
		));
	}

	@Override
	protected YRightSideSecurityLevel internalGetSecurityLevel() {
		// The index becomes an int constant; for parameter 2 the call receives the constant 2.
		return this.mEnv.getMonitor().getParameterLabel(SootConstant.Int(this.value.getIndex()));
	}

	@Override
	protected Writing<OmniWriter, OmniWriter> extra(final InstrumentedReference ir) {
		// Unspecified methods have no parameter types to enforce, so nothing extra is emitted.
		if (!this.mEnv.isSpecifiedMethod()) {
			return w -> w;
		}
		final int index = this.value.getIndex();
		// The label comes from the method's own local for this parameter, and the operation comes
		// from the specification's entry at the same index.
		return this.applySecurityOperation(//
				this.mEnv.getParameterLocal(index).getLabel(), //
				this.mEnv.getSpecification().getParameterTypeByIndex(index).getOperation() //
		);
	}

	private Writing<OmniWriter, OmniWriter> applySecurityOperation(YSecurityLabel parameterLabel,
			SecurityOperation securityOperation) {
		// Operations reported as not useful emit no code.
		if (!securityOperation.isUseful()) {
			return w -> w;
		}

		return w -> {
			BiConsumer<Unit, WriterTemplate<?, ?>> stdInsert = w.getStdInsertion();

			// The enforcement is placed before the monitor-checks bookmark, then the saved
			// insertion rule is restored so later writing continues where it was.
			return w //
					.setStdInsertion((u, writer) -> writer.$before(u,
							writer.getBookmark(MonitorChecksBookmark.class)) //
					) //
					.security() //
					.enforce(//
							parameterLabel, //
							securityOperation //
					) //
					.close() //

					.setStdInsertion(stdInsert);
		};
	}
}
