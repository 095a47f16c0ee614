/*
 * Writes the declaration of an instrumented local and of its companion label local, then assigns
 * the given initial label to that label local. All three writes are chained on the wrapped writer.
 */
package snitch.instrumentor.zwriters;

import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.ZInstrumentedLocal;
import snitch.instrumentor.values.security.YSecurityLabel;

public class DeclarationOpWriter<R extends WriterTemplate<R, ?>> extends WrappedWriter<DeclarationOpWriter<R>, R> {

    DeclarationOpWriter(R r) {
        super(r);
    }

    @Override
    protected DeclarationOpWriter<R> self() {
        return this;
    }

    public DeclarationOpWriter<R> declare(ZInstrumentedLocal instrumentedLocal, YSecurityLabel initialLabel) {
        var lbl = instrumentedLocal.getLabel();
        return var(instrumentedLocal).var(lbl).$(JimpleStatements.Assignment(lbl, initialLabel));
    }
}
