/*
 * Static factories for label locals: each Label overload prefixes "label$" to the name, so
 * Label(local) gets the same name as an InstrumentedLocal's own label but is a separate LabelLocal
 * object.
 */
package snitch.instrumentor.values;

import snitch.labels.RuntimeLabel;

import soot.Local;
import soot.Type;

public class SnitchExpressions {
    public static LabelLocal Label(InstrumentedLocal local) {
        return Label(local.getName());
    }

    public static LabelLocal Label(String name) {
        return new LabelLocal("label$" + name);
    }

    /**
     * The class narrows the label's type to a RuntimeLabel subclass.
     */
    public static LabelLocal Label(String name, Class<? extends RuntimeLabel> t) {
        return new LabelLocal("label$" + name, t);
    }

    public static InstrumentedLocal ZSnitchLocal(Local l) {
        return null;
    }

    public static InstrumentedLocal ZSnitchLocal(String name, Class<?> t) {
        return null;
    }

    public static InstrumentedLocal ZSnitchLocal(String name, Type t) {
        return null;
    }
}
