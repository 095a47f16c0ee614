/*
 * Reads a field into a fresh local for use as a value: the constructor builds a one-statement
 * auxiliary body that assigns the field reference to a new local, and that local is what getValue
 * returns.
 */
package snitch.instrumentor.utils.literals;

import java.util.concurrent.atomic.AtomicLong;

import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.utils.utils.SootUtils;

import soot.Local;
import soot.Type;
import soot.Value;
import soot.jimple.FieldRef;
import soot.jimple.JimpleBody;

/**
 * A {@link ValueConstructor} that assigns a fields content to a new local.
 */
public class FieldValueConstructor<T> implements ValueConstructor<T> {
  /**
   * Combined with CTR, each instance gets its own local name, such as init$0$ and then init$1$.
   */
  private static final String NAME = "init$%d$";
  private static final AtomicLong CTR = new AtomicLong();
  private static long getAndIncrement() {
    return CTR.getAndIncrement();
  }

  private final FieldRef fr;
  private final Class<T> t;
  private final Value v;
  private final JimpleBody code;

  public FieldValueConstructor(final Class<T> t,
                               final FieldRef fr) {
    this.fr = fr;
    this.t = t;
    this.code = SootUtils.JimpleBody();
    // getType() reads fr, so fr must be assigned before this line; the local takes the field's
    // Soot type, not one derived from t.
    final Local l = JimpleExpressions.Local(NAME.formatted(getAndIncrement()), getType());
    code.getLocals().add(l);
    code.getUnits().add(JimpleStatements.Assignment(l, fr));
    v = l;
  }

  @Override
  public Class<? extends T> getJavaType() {
    return t;
  }

  @Override
  public Type getType() {
    return fr.getType();
  }

  @Override
  public Value getValue() {
    return v;
  }

  @Override
  public JimpleBody getAuxiliaryCode() {
    return code;
  }
}
