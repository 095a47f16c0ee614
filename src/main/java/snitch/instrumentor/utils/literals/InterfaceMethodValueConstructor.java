package snitch.instrumentor.utils.literals;

import snitch.instrumentor.utils.utils.JimpleExpressions;

import soot.Local;
import soot.SootMethod;

/**
 * A {@link ValueConstructor} that constructs a return value from an {@code invokeinterface}
 * Jimple expression.
 */
public class InterfaceMethodValueConstructor<T> extends MethodValueConstructor<T> {
  public InterfaceMethodValueConstructor(final Class<T> valueType,
                                         final Local base, final SootMethod meth,
                                         final ValueConstructor<?>... arguments) {
    // base is the receiver; the argument constructors' values follow in the given order.
    super(valueType, (args) -> JimpleExpressions.InvokeInterface(base, meth, args), arguments);
  }
}
