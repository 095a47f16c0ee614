/*
 * A runtime-label local that works on both sides of a label transfer. As the target, it asks the
 * source level to fill it. As the source, it returns itself without writing any code, or it writes
 * one assignment that copies itself into another label.
 */
package snitch.instrumentor.values.security;

import java.util.function.Supplier;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.ZSnitchLocal;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.labels.RuntimeLabel;

public class YSecurityLabel
        extends ZSnitchLocal
        implements YLeftSideSecurityLevel, YRightSideSecurityLevel {
    public YSecurityLabel(String name) {
        this(name, RuntimeLabel.class);
    }

    public YSecurityLabel(String name, java.lang.Class<? extends RuntimeLabel> type) {
        super(name, Converter.java2SootType(type));
    }

    public boolean isImmediate() {
        return true;
    }

    public void accept(OmniWriter writer, YRightSideSecurityLevel securityLevel) {
        securityLevel.toLabel(writer, this);
    }

    /**
     * The name supplier is never called, because this label already exists and is returned as is.
     */
    public YSecurityLabel toLabel(OmniWriter writer, Supplier<String> ignored) {
        return this;
    }

    /**
     * Emits label = this wherever the writer currently inserts units.
     */
    public void toLabel(OmniWriter writer, YSecurityLabel label) {
        writer.$(JimpleStatements.Assignment(label, this));
    }
}
