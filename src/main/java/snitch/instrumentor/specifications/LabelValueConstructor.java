/*
 * Builds a runtime label object through the non-primitive constructor machinery and stores it in a
 * newly named label local. The local is added to the auxiliary body, so code that splices that
 * body also declares the store.
 */
package snitch.instrumentor.specifications;

import snitch.instrumentor.rewriters.dynamic.expressions.LocalNameGenerator;
import snitch.instrumentor.utils.literals.NonPrimitiveConstructor;
import snitch.instrumentor.utils.literals.ValueConstructor;
import snitch.instrumentor.values.LabelLocal;
import snitch.instrumentor.values.SnitchExpressions;
import snitch.labels.RuntimeLabel;

import soot.Local;

public class LabelValueConstructor extends NonPrimitiveConstructor<RuntimeLabel> {
	
	/**
	 * Static, so one name generator is shared by every label constructor.
	 */
	private static final LocalNameGenerator localNameGenerator = new LocalNameGenerator("literal");

	public LabelValueConstructor(Class<? extends RuntimeLabel> valueType, ValueConstructor<?>... arguments) {
		super(valueType, arguments);
	}

	@Override
	protected Local getValueStore() {
		var label = SnitchExpressions.Label(localNameGenerator.newName());
		super.getAuxiliaryCode().getLocals().add(label);
		return label;
	}
	
	@Override
	public LabelLocal getValue() {
		return (LabelLocal) super.getValue();
	}
}
