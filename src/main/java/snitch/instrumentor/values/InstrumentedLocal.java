/*
 * A Jimple local that carries its own label local, named "label$" plus the local's name and typed
 * as RuntimeLabel, created once in the constructor and returned by getLabel().
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;

import soot.Local;
import soot.Type;
import soot.jimple.internal.JimpleLocal;

public class InstrumentedLocal extends JimpleLocal {
    private final LabelLocal label;

    public InstrumentedLocal(Local l) {
        this(l.getName(), l.getType());
    }

    public InstrumentedLocal(String name, Class<?> type) {
        this(name, Converter.java2SootType(type));
    }

    public InstrumentedLocal(String name, Type type) {
        super(name, type);
        this.label = new LabelLocal("label$" + getName());
    }

    public LabelLocal getLabel() {
        return label;
    }
}
