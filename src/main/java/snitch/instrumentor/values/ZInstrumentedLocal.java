/*
 * A ZSnitchLocal paired with a YSecurityLabel named "label$" plus its own name, made in the
 * private constructor that both public ones delegate to.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Local;
import soot.Type;

public class ZInstrumentedLocal extends ZSnitchLocal {
    private final YSecurityLabel label;

    public ZInstrumentedLocal(Local l) {
        this(l.getName(), l.getType());
        // The assertion runs only after construction finishes, since the delegating this(...) call
        // must come first.
        assert !snitchLocal(l);
    }

    public ZInstrumentedLocal(String name, Class<?> type) {
        this(name, Converter.java2SootType(type));
        assert !snitchType(type);
    }

    private ZInstrumentedLocal(String name, Type type) {
        super(name, type);
        this.label = new YSecurityLabel("label$" + getName());
    }

    public YSecurityLabel getLabel() {
        return label;
    }
}
