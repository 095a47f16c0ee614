/*
 * Adapts an existing local into a value constructor that has nothing to construct: its value is
 * the local itself. Its auxiliary body is a fresh body that this class never fills.
 */
package snitch.instrumentor.specifications;

import snitch.instrumentor.utils.literals.ValueConstructor;
import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.SootUtils;

import soot.Local;
import soot.Type;
import soot.Value;
import soot.jimple.JimpleBody;

public class LocalConstructorWrapper<T extends Local> implements ValueConstructor<T> {
	private final JimpleBody aux = SootUtils.JimpleBody();
	private final T local;
	
	public LocalConstructorWrapper(T local) {
		this.local = local;
	}

	/**
	 * Unchecked cast: the Java class derived from the local's Soot type is taken to fit T.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Class<? extends T> getJavaType() {
		return (Class<? extends T>) Converter.sootType2Java(local.getType());
	}

	@Override
	public Type getType() {
		return local.getType();
	}

	@Override
	public Value getValue() {
		return local;
	}

	@Override
	public JimpleBody getAuxiliaryCode() {
		return aux;
	}
}
