/*
 * Shared base for rewriting identity references. A subclass supplies the monitor call that yields
 * the label and may add trailing code through extra. The common assignTo places the identity
 * statement and the label store at fixed bookmark positions, then restores the writer's insertion
 * rule before running extra.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.identity;

import java.util.function.BiConsumer;

import snitch.instrumentor.Utils;
import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedExpression;
import snitch.instrumentor.rewriters.dynamic.expressions.InstrumentedReference;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;
import snitch.instrumentor.zwriters.bookmarks.IdentityLabelsBookmark;
import snitch.instrumentor.zwriters.bookmarks.IdentityStatementsBookmark;

import soot.Unit;
import soot.jimple.IdentityRef;

public abstract class IdentityRefRewriter<T extends IdentityRef> extends RewrittenValue {
	/**
	 * The reference used in the emitted identity statement; the subclasses shown pass in a newly
	 * built one.
	 */
	protected final T value;

	protected IdentityRefRewriter(final MethodInstrumentationEnvironment mEnv, final T value) {
		super(mEnv);
		this.value = value;
	}

	@Override
	public InstrumentedExpression asExpression() {
		return new Expression();
	}

	protected abstract YRightSideSecurityLevel internalGetSecurityLevel();

	/**
	 * Hook that runs after both stores at the writer's original insertion point; the default emits
	 * nothing.
	 */
	protected Writing<OmniWriter, OmniWriter> extra(InstrumentedReference ir) {
		return w -> w;
	}

	protected class Expression implements InstrumentedExpression {
		@Override
		public T getValue() {
			return IdentityRefRewriter.this.value;
		}

		@Override
		public YRightSideSecurityLevel getSecurityLevel() {
			return IdentityRefRewriter.this.internalGetSecurityLevel();
		}

		@Override
		public Writing<OmniWriter, OmniWriter> assignTo(final InstrumentedReference ir) {
			return b -> {
				// The current insertion rule is saved so it can be restored before extra runs;
				// without that, later writing would keep landing before the label bookmark.
				final BiConsumer<Unit, WriterTemplate<?, ?>> stdInsert = b.getStdInsertion();

				return b //
						.setStdInsertion((u, b_) -> b_.$before(u, //
								b_.getBookmark(IdentityStatementsBookmark.class)) //
						) //
						.$(ir.storeValue(Utils.identityTemplate(this.getValue())))

						.setStdInsertion((u, b_) -> b_.$before(u, //
								b_.getBookmark(IdentityLabelsBookmark.class)) //
						) //
						.$(ir.storeSecurityLevel(this.getSecurityLevel())) //

						.setStdInsertion(stdInsert) //
						.$(IdentityRefRewriter.this.extra(ir));

			};
		}
	}
}
