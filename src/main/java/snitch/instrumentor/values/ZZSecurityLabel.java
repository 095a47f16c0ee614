/*
 * A named local whose type is a runtime label class converted to a Soot type, RuntimeLabel by
 * default. As a security level it is always immediate.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;
import snitch.labels.RuntimeLabel;

public class ZZSecurityLabel
        extends ZSnitchLocal
        implements ZZSecurityLevel {
    public ZZSecurityLabel(String name) {
        this(name, RuntimeLabel.class);
    }

    public ZZSecurityLabel(String name, java.lang.Class<? extends RuntimeLabel> type) {
        super(name, Converter.java2SootType(type));
    }

    public boolean isImmediate() {
        return true;
    }
}
