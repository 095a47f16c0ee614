/*
 * Builds one ClassSpecification while an ANTLR walk visits a parsed specification, checking every
 * name by reflection as it goes. enterClassDeclaration must run first: it sets the specification
 * whose specified class all later field, method and field-argument lookups read. Each field or
 * method declaration adds one entry after a duplicate check. Method clauses pass the method's
 * parameter types and its static flag down through securityType, label and argument. Every
 * failure, from a reflective lookup or a rule check, leaves through error, which records where the
 * offending rule starts.
 */
package snitch.specifications.parser.internals;

import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.antlr.v4.runtime.ParserRuleContext;
import org.antlr.v4.runtime.Token;
import org.antlr.v4.runtime.misc.ParseCancellationException;

import snitch.labels.DependentLabel;
import snitch.labels.RuntimeLabel;
import snitch.specifications.ClassSpecification;
import snitch.specifications.FieldSpecification;
import snitch.specifications.MethodSpecification;
import snitch.specifications.SecurityType;
import snitch.specifications.labels.BottomParameter;
import snitch.specifications.labels.FieldParameter;
import snitch.specifications.labels.LabelParameter;
import snitch.specifications.labels.LabelSpecification;
import snitch.specifications.labels.ParameterParameter;
import snitch.specifications.labels.TopParameter;
import snitch.specifications.operations.Operation;
import snitch.specifications.operations.SecurityOperation;
import snitch.utils.reflection.Types;
import snitch.specifications.parser.internals.SpecificationParser.ClassDeclarationContext;
import snitch.specifications.parser.internals.SpecificationParser.ClauseContext;
import snitch.specifications.parser.internals.SpecificationParser.FieldArgumentContext;
import snitch.specifications.parser.internals.SpecificationParser.FieldDeclarationContext;
import snitch.specifications.parser.internals.SpecificationParser.LabelArgumentContext;
import snitch.specifications.parser.internals.SpecificationParser.LabelContext;
import snitch.specifications.parser.internals.SpecificationParser.MethodDeclarationContext;
import snitch.specifications.parser.internals.SpecificationParser.NameContext;
import snitch.specifications.parser.internals.SpecificationParser.OperationContext;
import snitch.specifications.parser.internals.SpecificationParser.ParameterArgumentContext;
import snitch.specifications.parser.internals.SpecificationParser.ParameterClauseContext;
import snitch.specifications.parser.internals.SpecificationParser.ReturnClauseContext;
import snitch.specifications.parser.internals.SpecificationParser.SecurityTypeContext;
import snitch.specifications.parser.internals.SpecificationParser.TopArgumentContext;
import snitch.specifications.parser.internals.SpecificationParser.TypeNameContext;
import snitch.specifications.parser.throwables.ParserException;

/**
 * Builds the specification of the class a .spec file declares, resolving every name by reflection: the
 * class, its fields and the parameter types of its methods through the model class loader, label classes
 * through the label class loader, without running static initializers. It rejects what the instrumentor
 * could not apply; an error is thrown as a ParseCancellationException around a ParserException.
 */
public class BaseListener extends SpecificationBaseListener {
  /**
   * Resolves the specified class and every parameter type name, always with initialize set to
   * false.
   */
  private final ClassLoader classLoader;
  /**
   * Resolves label classes only.
   */
  private final ClassLoader labelLoader;
  /**
   * Stays null until enterClassDeclaration runs, so field(...) and both exit methods depend on the
   * class declaration having been entered first.
   */
  private ClassSpecification specification;

  /**
   * @param classLoader The loader of the model classes.
   * @param labelLoader The loader of the label classes.
   */
  public BaseListener(ClassLoader classLoader, ClassLoader labelLoader) {
    this.classLoader = classLoader;
    this.labelLoader = labelLoader;
  }

  /** @return the specification built by the walk, or null before it. */
  public ClassSpecification getClassSpecification() {
    return specification;
  }

  @Override
  public void enterClassDeclaration(ClassDeclarationContext ctx) {
    String name = ctx.qualifiedName().getText();
    specification = new ClassSpecification(lookup(ctx.qualifiedName(), "class " + name,
                                                  () -> Class.forName(name, false, classLoader)));
  }

  /** A field label may only use fields, and only static ones for a static field. */
  @Override
  public void exitFieldDeclaration(FieldDeclarationContext ctx) {
    // getDeclaredField sees only fields declared by the specified class itself, private ones
    // included, not inherited ones.
    Field field = field(ctx.name());
    if (specification.hasFieldSpecification(field.getName()))
      throw error(ctx.name(), "field " + field.getName() + " is specified twice");
    // Passing null as the parameter types makes argument reject parameter, top and bottom
    // arguments; the field's own static modifier decides whether instance fields may appear.
    LabelSpecification label = label(ctx.label(), null, Modifier.isStatic(field.getModifiers()));
    specification.addFieldSpecification(new FieldSpecification(field, securityType(ctx.operation(), label)));
  }

  /** Parameters and the return value without a clause are UNDEFINED. */
  @Override
  public void exitMethodDeclaration(MethodDeclarationContext ctx) {
    Class<?> owner = specification.getSpecifiedClass();
    // A declaration without a name is a constructor, keyed under the JVM's constructor name.
    String name = ctx.name() == null ? "<init>" : ctx.name().getText();
    Class<?>[] types = ctx.typeName().stream().map(this::type).toArray(Class<?>[]::new);
    // The key joins the resolved type names, e.g. foo taking int and String[] gives
    // "foo(int,java.lang.String[])", so overloads get distinct keys and the duplicate check below
    // compares exact signatures.
    String key = name + "(" + Arrays.stream(types).map(Class::getTypeName).collect(Collectors.joining(",")) + ")";
    // Both lookups match exactly these parameter types and only members declared by this class.
    Executable method = lookup(ctx, "method " + key + " in " + owner.getName(),
                               () -> ctx.name() == null ? owner.getDeclaredConstructor(types)
                                                        : owner.getDeclaredMethod(name, types));
    // Checked after the lookup, so an unknown method is reported as unknown rather than as a
    // duplicate.
    if (specification.hasMethodSpecification(key))
      throw error(ctx, "method " + key + " is specified twice");
    // A static method has no this, so its labels may not take instance fields; constructors are
    // never static here.
    boolean isStatic = Modifier.isStatic(method.getModifiers());

    // A null slot means no clause yet, which is what the duplicate-clause check relies on.
    SecurityType[] parameters = new SecurityType[types.length];
    SecurityType result = null;
    for (ClauseContext clause : ctx.clause()) {
      if (clause instanceof ParameterClauseContext p) {
        // The index must be below the parameter count: for a method with two parameters, 2 or more
        // is rejected.
        int index = index(p, p.INT().getText(), types.length);
        if (parameters[index] != null)
          throw error(p, "parameter " + index + " has two clauses");
        parameters[index] = securityType(p.securityType(), types, isStatic);
      } else {
        // Every clause that is not a parameter clause is treated as a return clause; another
        // clause kind would throw ClassCastException here.
        ReturnClauseContext r = (ReturnClauseContext) clause;
        if (result != null)
          throw error(r, "the return value has two clauses");
        result = securityType(r.securityType(), types, isStatic);
      }
    }
    // Defaults are filled only after the loop, because filling them earlier would make every
    // clause look like a duplicate.
    Arrays.setAll(parameters, i -> parameters[i] == null ? SecurityType.undefined() : parameters[i]);
    specification.addMethodSpecification(
        new MethodSpecification(key, parameters, result == null ? SecurityType.undefined() : result));
  }

  /**
   * A security type with no operation becomes NOP without a label, which differs from the
   * UNDEFINED given to a missing clause.
   */
  private SecurityType securityType(SecurityTypeContext ctx, Class<?>[] parameters, boolean isStatic) {
    if (ctx.operation() == null)
      return new SecurityType(new SecurityOperation(Operation.NOP, null));
    return securityType(ctx.operation(), label(ctx.label(), parameters, isStatic));
  }

  private static SecurityType securityType(OperationContext ctx, LabelSpecification label) {
    // The default is thrown directly rather than through error, so such a message carries no line
    // or column.
    Operation operation = switch (ctx.getText()) {
      case "=" -> Operation.SET;
      case "==" -> Operation.EQ;
      case "<" -> Operation.LESSER;
      case "<=" -> Operation.LESSER_EQ;
      case ">" -> Operation.GREATER;
      case ">=" -> Operation.GREATER_EQ;
      default -> throw new IllegalStateException(ctx.getText());
    };
    return new SecurityType(new SecurityOperation(operation, label));
  }

  /**
   * The constructor must take exactly the arguments' types; top or bottom must be the only argument, of a
   * DependentLabel with a public no-argument constructor.
   * @param parameters The method's parameter types, or null in a field specification.
   * @param isStatic Whether the context has no {@code this}.
   */
  private LabelSpecification label(LabelContext ctx, Class<?>[] parameters, boolean isStatic) {
    String name = ctx.qualifiedName().getText();
    Class<?> found = lookup(ctx.qualifiedName(), "label class " + name,
                            () -> Class.forName(name, false, labelLoader));
    if (!RuntimeLabel.class.isAssignableFrom(found))
      throw error(ctx.qualifiedName(), name + " is not a label class (a subclass of RuntimeLabel)");
    Class<? extends RuntimeLabel> labelClass = found.asSubclass(RuntimeLabel.class);

    // Arguments keep source order, which is the order of the constructor parameters required
    // below.
    List<LabelParameter> arguments = new ArrayList<>();
    for (LabelArgumentContext argument : ctx.labelArgument())
      arguments.add(argument(argument, parameters, isStatic));
    Class<?>[] types;
    // Top or bottom maps to the no-argument constructor, so a label written with top needs a
    // public constructor that takes nothing.
    if (arguments.stream().anyMatch(a -> a.isTop() || a.isBottom())) {
      if (arguments.size() != 1)
        throw error(ctx, "top or bottom must be the only argument of a label");
      if (!DependentLabel.class.isAssignableFrom(labelClass))
        throw error(ctx, "top and bottom need a DependentLabel, which " + name + " is not");
      types = new Class<?>[0];
    } else {
      // Each argument contributes its field's or parameter's declared type; an int field and a
      // String parameter require a public constructor taking (int, java.lang.String), and
      // getConstructor accepts no supertypes.
      types = arguments.stream().map(LabelParameter::getParameterType).toArray(Class<?>[]::new);
    }
    // Only the constructor's existence is checked; the found constructor is discarded.
    lookup(ctx, "public constructor " + name + "(" + Arrays.stream(types).map(Class::getTypeName)
                                                           .collect(Collectors.joining(",")) + ")",
           () -> labelClass.getConstructor(types));
    return new LabelSpecification(labelClass, arguments);
  }

  private LabelParameter argument(LabelArgumentContext ctx, Class<?>[] parameters, boolean isStatic) {
    // Field arguments are allowed in both field and method labels, so they are handled before the
    // null check that marks a field specification.
    if (ctx instanceof FieldArgumentContext f) {
      Field field = field(f.name());
      if (isStatic && !Modifier.isStatic(field.getModifiers()))
        throw error(f, "instance field " + field.getName() + " used where there is no this");
      return new FieldParameter(field.getName(), field.getType());
    }
    if (parameters == null)
      throw error(ctx, "a field label takes only fields as arguments");
    if (ctx instanceof ParameterArgumentContext p) {
      int index = index(p, p.INT().getText(), parameters.length);
      return new ParameterParameter(index, parameters[index]);
    }
    // Any argument that is not a field, parameter or top argument is taken as bottom.
    return ctx instanceof TopArgumentContext ? new TopParameter() : new BottomParameter();
  }

  private Field field(NameContext ctx) {
    Class<?> owner = specification.getSpecifiedClass();
    return lookup(ctx, "field " + ctx.getText() + " in " + owner.getName(),
                  () -> owner.getDeclaredField(ctx.getText()));
  }

  /** Primitive types by keyword, classes by binary name, arrays with {@code []}. */
  private Class<?> type(TypeNameContext ctx) {
    // Types.loadClass receives a resolver, so each class that fails to load becomes an error at
    // this type name.
    return Types.loadClass(ctx.getText(),
        name -> lookup(ctx, "class " + name, () -> Class.forName(name, false, classLoader)));
  }

  /**
   * The text is parsed here, so a number too large for int becomes MAX_VALUE and fails the range
   * check: with count 3 and text "99999999999", the message is "no parameter 99999999999: the
   * method has 3" rather than a NumberFormatException.
   */
  private static int index(ParserRuleContext ctx, String text, int count) {
    int index;
    try {
      index = Integer.parseInt(text);
    } catch (NumberFormatException e) {
      index = Integer.MAX_VALUE;
    }
    if (index >= count)
      throw error(ctx, "no parameter " + text + ": the method has " + count);
    return index;
  }

  /**
   * Like a Supplier, but it may throw checked reflective exceptions, so the lambdas can call
   * Class.forName and the getDeclared methods directly.
   */
  private interface Lookup<T> {
    T get() throws ReflectiveOperationException;
  }

  /**
   * ReflectiveOperationException covers unknown classes, fields, methods and constructors;
   * LinkageError covers a class that is found but cannot be loaded or linked.
   */
  private static <T> T lookup(ParserRuleContext ctx, String what, Lookup<T> lookup) {
    try {
      return lookup.get();
    } catch (ReflectiveOperationException e) {
      throw error(ctx, "unknown " + what);
    } catch (LinkageError e) {
      throw error(ctx, "cannot load " + what + ": " + e);
    }
  }

  /**
   * Returned rather than thrown, so callers write throw error(...) and the compiler sees the
   * branch end. The column is the start token's 0-based position plus one, so a rule at the start
   * of a line is column 1. The unchecked wrapper passes out of listener callbacks, which cannot
   * declare checked exceptions.
   */
  private static ParseCancellationException error(ParserRuleContext ctx, String message) {
    Token start = ctx.getStart();
    return new ParseCancellationException(
        new ParserException(start.getLine(), start.getCharPositionInLine() + 1, message));
  }
}
