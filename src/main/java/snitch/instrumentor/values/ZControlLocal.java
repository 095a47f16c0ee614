/*
 * A ZSnitchLocal built from a name and type; given a Java class, it converts it and afterwards
 * asserts snitchType(type) is false.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;

import soot.Type;

public class ZControlLocal extends ZSnitchLocal {

    public ZControlLocal(String name, Class<?> type) {
        this(name, Converter.java2SootType(type));
        assert !snitchType(type);
    }

    public ZControlLocal(String name, Type type) {
        super(name, type);
    }
}
