package snitch.instrumentor.utils.literals;

import snitch.instrumentor.utils.utils.JimpleExpressions;

import soot.Local;
import soot.SootMethod;

/**
 * A {@link ValueConstructor} that constructs a return value from an {@code invokevirtual}
 * Jimple expression.
 */
public class VirtualMethodValueConstructor<T> extends MethodValueConstructor<T> {
  public VirtualMethodValueConstructor(final Class<T> valueType,
                                       final Local base, final SootMethod meth,
                                       final ValueConstructor<?>... arguments) {
    // base is the receiver; invokevirtual dispatches on its runtime class, so overrides of meth
    // apply.
    super(valueType, (args) -> JimpleExpressions.InvokeVirtual(base, meth, args), arguments);
  }
}
