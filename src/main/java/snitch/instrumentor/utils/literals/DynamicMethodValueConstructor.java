package snitch.instrumentor.utils.literals;

import java.util.List;

import snitch.instrumentor.utils.utils.JimpleExpressions;

import soot.SootMethod;
import soot.SootMethodRef;
import soot.Value;

/**
 * A {@link ValueConstructor} that constructs a return value from a dynamic or bootstrap method.
 */
public class DynamicMethodValueConstructor<T> extends MethodValueConstructor<T> {
  public DynamicMethodValueConstructor(final Class<T> valueType,
                                       final SootMethodRef boot, final List<Value> bootArgs,
                                       final SootMethod meth,
                                       final ValueConstructor<?>... arguments) {
    // boot and bootArgs are passed as given; only args, the argument constructors' values in
    // order, vary per instance.
    super(valueType, (args) -> JimpleExpressions.InvokeDynamic(boot, bootArgs, meth, args), arguments);
  }
}
