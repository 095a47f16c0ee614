/*
 * Base Jimple local for locals the instrumentation adds, typed from a Java class or a Soot type;
 * its helpers test whether a local is one of these and whether a class is, or extends,
 * RuntimeLabel or Monitor.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.utils.utils.Converter;
import snitch.labels.RuntimeLabel;
import snitch.monitor.Monitor;

import soot.Local;
import soot.Type;
import soot.jimple.internal.JimpleLocal;

public class ZSnitchLocal extends JimpleLocal {
    protected static boolean snitchType(Class<?> c) {
        return RuntimeLabel.class.isAssignableFrom(c) || Monitor.class.isAssignableFrom(c);
    }

    protected static boolean snitchLocal(Local l) {
        return l instanceof ZSnitchLocal;
    }

    public ZSnitchLocal(String name, Class<?> type) {
        this(name, Converter.java2SootType(type));
    }

    public ZSnitchLocal(String name, Type type) {
        super(name, type);
    }
}
