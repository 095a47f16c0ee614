/*
 * A plain Jimple local with no label, built from a Soot type or from a Java class converted to
 * one.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;

import soot.Type;
import soot.jimple.internal.JimpleLocal;

public class SnitchLocal extends JimpleLocal {
    public SnitchLocal(String name, Class<?> type) {
        this(name, Converter.java2SootType(type));
    }

    public SnitchLocal(String name, Type type) {
        super(name, type);
    }
}
