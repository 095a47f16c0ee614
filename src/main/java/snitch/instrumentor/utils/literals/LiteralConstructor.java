package snitch.instrumentor.utils.literals;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.SootUtils;

import soot.Type;
import soot.Value;
import soot.jimple.JimpleBody;

/**
 * A {@link ValueConstructor} that returns the passed value as constant.
 *
 * @param <T> The java type of the object being created.
 */
abstract class LiteralConstructor<T> implements ValueConstructor<T> {
  private final Class<T> jType;
  private final Type sType;
  private final Value value;
  private final JimpleBody code;

  protected LiteralConstructor(final Class<T> t, final Value v) {
    jType = t;
    // The Soot type is derived from the Java class once, so subclasses supply only the constant.
    sType = Converter.java2SootType(jType);
    value = v;
    // Constants need no setup, so this body always stays empty and can be merged unconditionally.
    code = SootUtils.JimpleBody();
  }

  @Override
  public Class<? extends T> getJavaType() {
    return jType;
  }

  @Override
  public Type getType() {
    return sType;
  }

  @Override
  public Value getValue() {
    return value;
  }

  @Override
  public JimpleBody getAuxiliaryCode() {
    return code;
  }
}
