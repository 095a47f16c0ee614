package snitch.instrumentor.utils.literals;

import snitch.instrumentor.utils.utils.JimpleExpressions;

import soot.Local;
import soot.SootMethod;

/**
 * A {@link ValueConstructor} that constructs a return value from an {@code invokespecial}
 * Jimple expression.
 */
public class SpecialMethodValueConstructor<T> extends MethodValueConstructor<T> {
  public SpecialMethodValueConstructor(final Class<T> valueType,
                                       final Local base, final SootMethod meth,
                                       final ValueConstructor<?>... arguments) {
    // base is the receiver; invokespecial calls meth directly, without virtual dispatch.
    super(valueType, (args) -> JimpleExpressions.InvokeSpecial(base, meth, args), arguments);
  }
}
