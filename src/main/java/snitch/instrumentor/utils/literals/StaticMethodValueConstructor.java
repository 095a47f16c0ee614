package snitch.instrumentor.utils.literals;

import snitch.instrumentor.utils.utils.JimpleExpressions;

import soot.SootMethod;

/**
 * A {@link ValueConstructor} that constructs a return value from an {@code invokestatic}
 * Jimple expression.
 */
public class StaticMethodValueConstructor<T> extends MethodValueConstructor<T> {
  public StaticMethodValueConstructor(final Class<T> valueType,
                                      final SootMethod meth,
                                      final ValueConstructor<?>... arguments) {
    // There is no receiver; the argument constructors' values go to meth in the given order.
    super(valueType, (args) -> JimpleExpressions.InvokeStatic(meth, args), arguments);
  }
}
