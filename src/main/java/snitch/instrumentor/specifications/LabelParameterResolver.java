/*
 * Turns each kind of label parameter into a value constructor by visitor dispatch, using the
 * declaring class, base local and argument-local mapping held in a ResolverParameter. A field
 * parameter is looked up reflectively and becomes a field read, either static or on the base
 * local. A method-parameter reference reuses the local for that argument index. Bottom and top
 * parameters are rejected.
 */
package snitch.instrumentor.specifications;

import java.lang.reflect.Field;

import snitch.instrumentor.utils.literals.FieldValueConstructor;
import snitch.instrumentor.utils.literals.ValueConstructor;
import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.specifications.labels.BottomParameter;
import snitch.specifications.labels.FieldParameter;
import snitch.specifications.labels.LabelParameter;
import snitch.specifications.labels.LabelParameterVisitor;
import snitch.specifications.labels.ParameterParameter;
import snitch.specifications.labels.TopParameter;

import soot.SootField;
import soot.jimple.FieldRef;

public class LabelParameterResolver implements LabelParameterVisitor<ValueConstructor<?>, ResolverParameter> {

	/**
	 * Only fields declared directly in the class are found, not inherited ones. A missing field is
	 * rethrown as an Error rather than returned as null.
	 */
	private Field getField(Class<?> declaringClass, String fieldName) {
		try {
			return declaringClass.getDeclaredField(fieldName);
		} catch (NoSuchFieldException e) {
			throw new Error(e);
		}
	}

	/**
	 * Static fields need no base, so getBase is called only for instance fields. For an instance
	 * field with no base set, the ResolverParameter throws UnsupportedOperationException.
	 */
	private FieldRef getFieldReference(SootField sf, ResolverParameter extra) {
		return sf.isStatic() ? 
				JimpleExpressions.Field(sf) : 
				JimpleExpressions.Field(extra.getBase(), sf);
	}

	@Override
	public ValueConstructor<?> visitFieldParameter(FieldParameter fp, ResolverParameter extra) {
		var f = getField(extra.getDeclaringClass(), fp.getName());
		return new FieldValueConstructor<>(f.getType(), getFieldReference( Converter.java2SootField(f), extra));
	}

	@Override
	public ValueConstructor<?> visitParameterParameter(ParameterParameter pp, ResolverParameter extra) {
		return new LocalConstructorWrapper<>(extra.getLocalOfMethodArgument(pp.getIndex()));
	}

	@Override
	public ValueConstructor<?> visitBottomParameter(BottomParameter bp, ResolverParameter extra) {
		return otherwise(bp, extra);
	}

	@Override
	public ValueConstructor<?> visitTopParameter(TopParameter tp, ResolverParameter extra) {
		return otherwise(tp, extra);
	}

	@Override
	public ValueConstructor<?> otherwise(LabelParameter la, ResolverParameter extra) {
		throw new UnsupportedOperationException();
	}

}
