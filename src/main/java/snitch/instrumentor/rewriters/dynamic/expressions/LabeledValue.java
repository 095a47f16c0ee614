/*
 * Pairs a Soot value with the label local tied to it; both fields are final and package-visible.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import snitch.instrumentor.values.LabelLocal;

import soot.Value;

public class LabeledValue<T extends Value> {

    final T value;
    final LabelLocal label;

    public LabeledValue(T value, LabelLocal label) {
        this.value = value;
        this.label = label;
    }

    public T getValue() {
        return value;
    }

    public LabelLocal getLabel() {
        return label;
    }

}
