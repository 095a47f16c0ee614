/*
 * Checks that the specification parser turns class specifications into the model (field and method
 * specifications, security types, label operations and arguments) and rejects bad input with
 * messages that name the place and the cause. A one-time setup compiles the example program plus
 * the extra class K, and the example label classes, into two directories under one temporary
 * directory, each read through its own URLClassLoader. Every parse goes through a BaseListener
 * built on those two loaders. Helpers let a test give only the members of bank.Account, and
 * assertRejected checks that the ParserException message contains an expected fragment.
 */
package snitch.specifications;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import snitch.labels.RuntimeLabel;
import snitch.specifications.labels.FieldParameter;
import snitch.specifications.labels.LabelParameter;
import snitch.specifications.labels.LabelSpecification;
import snitch.specifications.labels.ParameterParameter;
import snitch.specifications.operations.Operation;
import snitch.specifications.operations.SecurityOperation;
import snitch.specifications.parser.AbstractSpecificationParser;
import snitch.specifications.parser.internals.BaseListener;
import snitch.specifications.parser.throwables.ParserException;

import soot.G;
import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.options.Options;

/**
 * Parses specifications as Main does, against the example program and labels (example/src, example/labels)
 * and one extra model class, each compiled into a temporary directory and loaded by its own class loader.
 */
class SpecificationParserTest {
  /**
   * Covers what the example program lacks: a nested class, a two-dimensional array, a generic
   * parameter and an explicit constructor. The Soot test checks these against the parser's method
   * keys.
   */
  private static final String EXTRA = """
      package m;
      public class K {
        public static class In { }
        public int top;
        public void param(int[][] a, String s, K.In i, java.util.List<String> l) { }
        public K(long n) { }
      }
      """;

  @TempDir
  static Path tmp;
  /**
   * Kept apart from its loader because the Soot test needs the directory itself as a classpath.
   */
  static Path modelDir;
  /**
   * Both loaders delegate to this test's loader first, so snitch classes such as RuntimeLabel
   * resolve to the same Class objects the parser sees.
   */
  static ClassLoader model;
  static ClassLoader labels;

  /**
   * K is compiled in the same javac run as example/src, so one directory and one loader hold both.
   * Labels are compiled apart, so the label loader cannot see model classes, and bank.Bank is then
   * rejected as a label class.
   */
  @BeforeAll
  static void compile() throws Exception {
    // The file goes under extra/m so that its path matches package m.
    Path extra = Files.writeString(Files.createDirectories(tmp.resolve("extra/m")).resolve("K.java"), EXTRA);
    modelDir = compile("model", Stream.concat(sources(Path.of("example/src")).stream(), Stream.of(extra)).toList());
    model = loader(modelDir);
    labels = loader(compile("labels", sources(Path.of("example/labels"))));
  }

  /**
   * The classpath is the jar or directory holding RuntimeLabel, so label classes that use it
   * compile. Checking for exit code 0 makes a compile error fail the setup, instead of showing up
   * later as a failed class lookup.
   */
  private static Path compile(String name, List<Path> sources) throws Exception {
    Path out = tmp.resolve(name);
    List<String> args = new ArrayList<>(List.of("-d", out.toString(), "-cp",
        Path.of(RuntimeLabel.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString()));
    sources.forEach(p -> args.add(p.toString()));
    // Null streams make javac use the standard input, output and error streams.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)));
    return out;
  }

  private static List<Path> sources(Path dir) throws IOException {
    // Files.walk searches recursively and must be closed; the list is collected before the try
    // block closes the stream.
    try (Stream<Path> files = Files.walk(dir)) {
      return files.filter(p -> p.toString().endsWith(".java")).toList();
    }
  }

  private static ClassLoader loader(Path dir) throws Exception {
    return new URLClassLoader(new URL[] { dir.toUri().toURL() }, SpecificationParserTest.class.getClassLoader());
  }

  private static ClassSpecification parse(InputStream input) throws ParserException {
    // The try block closes the input even when parsing throws. An IOException from reading or
    // closing is wrapped unchecked, so callers handle only ParserException.
    try (input) {
      return AbstractSpecificationParser.instance(input, new BaseListener(model, labels)).parseClassDeclaration();
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static ClassSpecification parse(String spec) throws ParserException {
    return parse(new ByteArrayInputStream(spec.getBytes(StandardCharsets.UTF_8)));
  }

  private static ClassSpecification parseAccount(String members) throws ParserException {
    return parse("class bank.Account {\n" + members + "\n}");
  }

  private static void assertRejected(String members, String message) {
    // The member text is passed as the assertion message, so a failure shows which input was
    // accepted.
    ParserException e = assertThrows(ParserException.class, () -> parseAccount(members), members);
    assertTrue(e.getMessage().contains(message), e.getMessage());
  }

  /**
   * Every label argument is cast to FieldParameter, so a parameter or top argument makes this
   * helper fail with a ClassCastException rather than a mismatch.
   */
  private static void assertLabel(SecurityType type, Operation operation, String labelClass, String... fields) {
    SecurityOperation op = type.getOperation();
    assertEquals(operation, op.getOperation());
    assertEquals(labelClass, op.getLabel().getLabelClass().getName());
    assertEquals(List.of(fields),
        op.getLabel().getArguments().stream().map(a -> ((FieldParameter) a).getName()).toList());
  }

  @Test
  void exampleSpecificationParsesIntoTheModel() throws Exception {
    ClassSpecification account = parse(Files.newInputStream(Path.of("example/specs/bank/Account.spec")));
    ProgramSpecification program = new ProgramSpecification();
    program.addClassSpecification(account);
    assertTrue(program.hasClassSpecification("bank.Account"));

    // Fields come back in the order the spec file lists them.
    assertEquals(List.of("balance", "audits"),
        account.getFieldSpecifications().stream().map(f -> f.getField().getName()).toList());
    FieldSpecification balance = account.getFieldSpecification("balance");
    // The declaring class must be the one from the model loader, which shows the parser resolves
    // names through the loader it was given.
    assertEquals(model.loadClass("bank.Account"), balance.getField().getDeclaringClass());
    assertLabel(balance.getSecurityType(), Operation.EQ, "lbl.User", "owner");
    LabelParameter owner = balance.getSecurityType().getOperation().getLabel().getArguments().get(0);
    assertEquals(String.class, owner.getParameterType());
    assertLabel(account.getFieldSpecification("audits").getSecurityType(), Operation.EQ, "lbl.Public");

    MethodSpecification deposit = account.getMethodSpecification("deposit(int)");
    assertLabel(deposit.getParameterTypeByIndex(0), Operation.LESSER_EQ, "lbl.User", "owner");
    assertTrue(deposit.getReturnType().getOperation().isUndefined());
    assertLabel(account.getMethodSpecification("publish(int)").getParameterTypeByIndex(0),
        Operation.LESSER_EQ, "lbl.Public");
    assertLabel(account.getMethodSpecification("getBalance()").getReturnType(),
        Operation.LESSER_EQ, "lbl.User", "owner");

    // Constructors are keyed as <init> with their fully qualified parameter types.
    LabelSpecification top = account.getMethodSpecification("<init>(java.lang.String)")
        .getParameterTypeByIndex(0).getOperation().getLabel();
    assertEquals("lbl.User", top.getLabelClass().getName());
    // A lone top argument is accepted as the label's only argument.
    assertTrue(top.getArguments().get(0).isTop());
    assertEquals(1, top.getArguments().size());
  }

  @Test
  void methodKeysAreSootSubSignaturesWithoutReturnType() throws Exception {
    // The spec writes spaces after the commas, yet it is looked up below without spaces, so the
    // parser normalises method keys.
    ClassSpecification k = parse("""
        class m.K {
          field top == lbl.Public();
          method param(int[][], java.lang.String, m.K$In, java.util.List) { param 2 = lbl.User(#1); }
          method <init>(long) { }
        }""");
    // G.reset clears Soot's global singletons, so options or classes left over from another run
    // cannot leak into this one.
    G.reset();
    Options.v().set_soot_classpath(modelDir.toString());
    Options.v().set_prepend_classpath(true);
    Options.v().set_allow_phantom_refs(true);
    SootClass sootClass = Scene.v().loadClassAndSupport("m.K");
    // The count is 2, param and the constructor; javac adds no default constructor because K
    // declares one.
    assertEquals(2, sootClass.getMethodCount());
    for (SootMethod method : sootClass.getMethods())
      assertTrue(k.hasMethodSpecification(method.getSubSignature().split(" ")[1]), method.getSubSignature());
    assertTrue(k.hasFieldSpecification("top"));
    LabelParameter arg = k.getMethodSpecification("param(int[][],java.lang.String,m.K$In,java.util.List)")
        .getParameterTypeByIndex(2).getOperation().getLabel().getArguments().get(0);
    // #1 refers to the parameter at index 1, a String, so the argument's type is String.class.
    assertEquals(1, ((ParameterParameter) arg).getIndex());
    assertEquals(String.class, arg.getParameterType());
  }

  @Test
  void operationsAndMissingClauses() throws Exception {
    MethodSpecification deposit = parseAccount("""
        method deposit(int) { param 0 = lbl.Public(); return nop; }
        method publish(int) { }""").getMethodSpecification("deposit(int)");
    // A bare '=' gives SET, and nop gives NOP, which isUseful reports as false.
    assertEquals(Operation.SET, deposit.getParameterTypeByIndex(0).getOperation().getOperation());
    assertEquals(Operation.NOP, deposit.getReturnType().getOperation().getOperation());
    assertFalse(deposit.getReturnType().getOperation().isUseful());
    // Pairs each comparison token with the operation it must parse to, index by index.
    String[] ops = { "<", "<=", "==", ">=", ">" };
    Operation[] expected = { Operation.LESSER, Operation.LESSER_EQ, Operation.EQ, Operation.GREATER_EQ,
                             Operation.GREATER };
    for (int i = 0; i < ops.length; i++)
      assertEquals(expected[i], parseAccount("field audits " + ops[i] + " lbl.Public();")
          .getFieldSpecification("audits").getSecurityType().getOperation().getOperation());
  }

  @Test
  void malformedFileNamesLineAndColumn() {
    assertRejected("  field balance == lbl.User(owner)", "line 3:1: missing ';'");
    // Columns count from 1. The test expects the rejection at column 17, where nop begins in the
    // indented line.
    assertRejected("  field balance nop;", "line 2:17:");
    assertRejected("  @", "line 2:3: token recognition error");
  }

  @Test
  void unknownNamesAreRejected() {
    assertRejected("field nothing == lbl.Public();", "line 2:7: unknown field nothing in bank.Account");
    assertRejected("field balance == lbl.Nothing();", "line 2:18: unknown label class lbl.Nothing");
    assertRejected("field balance == bank.Bank();", "unknown label class bank.Bank");
    assertRejected("method deposit(long) { }", "unknown method deposit(long) in bank.Account");
    assertRejected("method deposit(Nothing) { }", "unknown class Nothing");
    // The constructor is looked up from the types of the arguments: count is resolved to an int,
    // so lbl.User(int) is sought.
    assertRejected("field balance == lbl.User(count);", "unknown public constructor lbl.User(int)");
    // The class name must also resolve; an unknown class fails the whole parse.
    assertThrows(ParserException.class, () -> parse("class bank.Nothing { }"));
  }

  @Test
  void labelArgumentsMustFitTheirPlace() {
    // Each case breaks one placement rule: bottom is not a field, owner is not an instance field
    // of the class, parameter 1 does not exist, top appears with another argument, and lbl.Public
    // does not take top.
    assertRejected("field balance == lbl.User(bottom);", "a field label takes only fields");
    assertRejected("field audits == lbl.User(owner);", "instance field owner");
    assertRejected("method publish(int) { param 0 <= lbl.User(owner); }", "instance field owner");
    assertRejected("method deposit(int) { param 0 <= lbl.User(#1); }", "no parameter 1");
    assertRejected("method deposit(int) { param 1 <= lbl.Public(); }", "no parameter 1");
    assertRejected("method deposit(int) { param 0 <= lbl.User(top, owner); }", "only argument");
    assertRejected("method deposit(int) { param 0 <= lbl.Public(top); }", "need a DependentLabel");
  }

  @Test
  void nothingIsSpecifiedTwice() {
    // The first two cases repeat a member; the next two repeat a clause inside one method.
    assertRejected("field audits == lbl.Public(); field audits == lbl.Public();", "specified twice");
    assertRejected("method publish(int) { } method publish(int) { }", "specified twice");
    assertRejected("method publish(int) { param 0 nop; param 0 nop; }", "two clauses");
    assertRejected("method getBalance() { return nop; return nop; }", "two clauses");
    // ProgramSpecification rejects a second specification for the same class name with
    // IllegalArgumentException, not ParserException.
    assertThrows(IllegalArgumentException.class, () -> {
      ProgramSpecification program = new ProgramSpecification();
      program.addClassSpecification(parseAccount(""));
      program.addClassSpecification(parseAccount(""));
    });
  }
}
