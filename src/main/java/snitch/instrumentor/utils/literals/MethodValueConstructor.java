/*
 * Base for constructors whose value is a method call result. Each subclass passes a function that
 * turns the argument values into an invoke expression. The constructor first copies every argument
 * constructor's auxiliary units and locals in order. It then assigns the call's result to a fresh
 * local, which becomes the value. The returned body therefore runs the argument code before the
 * call and holds everything needed to compute the value.
 */
package snitch.instrumentor.utils.literals;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Function;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.utils.utils.SootUtils;

import soot.Local;
import soot.SootClass;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.jimple.JimpleBody;
import soot.util.Chain;

/**
 * A {@link ValueConstructor} that constructs a return value from a method.
 */
abstract class MethodValueConstructor<T> implements ValueConstructor<T> {
  /**
   * Shared by all instances so result locals are numbered mvv0, mvv1 and so on, and bodies can be
   * combined without name clashes.
   */
  private static final AtomicInteger ids = new AtomicInteger();

  private final Class<T> jType;
  private final SootClass sType;
  private final Value value;
  private final JimpleBody code;

  protected MethodValueConstructor(final Class<T> valueType,
                                   final Function<List<Value>, Value> call,
                                   final ValueConstructor<?>... arguments) {
    jType = valueType;
    // valueType must map to a Soot class, because both the result local's type and getType come
    // from sType.
    sType = Converter.java2SootClass(valueType);
    code = SootUtils.JimpleBody();
    final Chain<Unit> units = code.getUnits();
    final Chain<Local> locals = code.getLocals();
    final List<Value> args = new LinkedList<>();
    // Arguments are handled in the order given, so each argument's code runs before later ones and
    // args lines up with the callee's parameters.
    Arrays.stream(arguments).forEach((npc) -> {
      final JimpleBody npcCode = npc.getAuxiliaryCode();
      units.addAll(npcCode.getUnits());
      locals.addAll(npcCode.getLocals());
      args.add(npc.getValue());
    });
    final Local l = JimpleExpressions.Local("mvv" + ids.getAndIncrement(), sType);
    locals.add(l);
    // call is applied only after args is complete, and this assignment is the last unit in the
    // body.
    units.add(JimpleStatements.Assignment(l, call.apply(args)));
    value = l;
  }

  @Override
  public Class<? extends T> getJavaType() {
    return jType;
  }

  @Override
  public Type getType() {
    return sType.getType();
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
