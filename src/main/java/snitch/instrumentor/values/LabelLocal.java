/*
 * A Jimple local holding a runtime security label, typed as RuntimeLabel by default or as a given
 * subclass converted to a Soot type; its prepare() writes nothing.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;
import snitch.labels.RuntimeLabel;

import soot.jimple.internal.JimpleLocal;

public class LabelLocal extends JimpleLocal implements SecurityValue {
    public LabelLocal(String name) {
        this(name, RuntimeLabel.class);
    }

    public LabelLocal(String name, Class<? extends RuntimeLabel> type) {
        super(name, Converter.java2SootType(type));
    }

    @Override
    public <W extends WriterTemplate<W, R>, R> Writing<W, W> prepare() {
        return b -> b;
    }
}
