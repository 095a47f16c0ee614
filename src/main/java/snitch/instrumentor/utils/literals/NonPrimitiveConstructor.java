/*
 * Builds Jimple that allocates an object of valueType and runs its constructor with the given
 * arguments. Each argument constructor's code and locals are inlined first, in order. A new
 * expression is then assigned to the value store local, and an invokespecial of the matching
 * <init> method is emitted on that local. That local is the resulting value.
 */
package snitch.instrumentor.utils.literals;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.utils.utils.SootUtils;

import soot.Local;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Type;
import soot.Unit;
import soot.Value;
import soot.jimple.JimpleBody;
import soot.util.Chain;

/**
 * A {@link ValueConstructor} that allows to create non primitive objects.
 *
 * @param <T> The java type of the object being created.
 */
public class NonPrimitiveConstructor<T> implements ValueConstructor<T> {
  /**
   * Shared by all instances, so default value store locals are named npv0, npv1 and so on.
   */
  private static final AtomicInteger ids = new AtomicInteger();

  private final Class<? extends T> jType;
  private final SootClass sType;
  private final Value value;
  private final JimpleBody code;

  /**
   * Instantiate a new NonPrimitiveConstructor.
   *
   * @param valueType The java type of the object being created.
   * @param arguments The constructor arguments, if any.
   */
  public NonPrimitiveConstructor(final Class<? extends T> valueType,
                                 final ValueConstructor<?>... arguments) {
    jType = valueType;
    sType = Converter.java2SootClass(valueType);
    code = SootUtils.JimpleBody();
    final Chain<Unit> units = code.getUnits();
    final Chain<Local> locals = code.getLocals();
    final List<Type> argTypes = new LinkedList<>();
    final List<Value> args = new LinkedList<>();
    Arrays.stream(arguments).forEach((npc) -> {
      final JimpleBody npcCode = npc.getAuxiliaryCode();
      units.addAll(npcCode.getUnits());
      locals.addAll(npcCode.getLocals());
      argTypes.add(npc.getType());
      args.add(npc.getValue());
    });
    // The constructor is picked by exact parameter types taken from each argument's getType, so
    // they must match a declared signature; for example, a single IntLiteral argument selects a
    // constructor taking int.
    final SootClass sc = Scene.v().getSootClass(valueType.getCanonicalName());
    final SootMethod ctor = sc.getMethod("<init>", argTypes);
    // getValueStore runs after code is assigned because the default adds its local to code; an
    // override is called from this constructor, before any subclass field initializers have run.
    final Local l = getValueStore();
    // The local holds an uninitialized object until the following init call.
    units.add(JimpleStatements.Assignment(l, JimpleExpressions.New(sType)));
    units.add(JimpleStatements.Invoke(JimpleExpressions.InvokeSpecial(l, ctor, args)));
    value = l;
  }

  /**
   * Override to change the base value store.
   */
  protected Local getValueStore() {
    // Default store: a fresh local typed as sType and registered in this body.
    final Local l = JimpleExpressions.Local("npv" + ids.getAndIncrement(), sType);
    code.getLocals().add(l);
    return l;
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
