/*
 * Tests that LabelCompilerFrontend turns a directory of label classes into loadable classes whose
 * instances order and join as their @Above annotations say, and that it rejects bad sources and
 * orders that are not a lattice. The ordering tests compile example/labels, call loadClasses() on
 * the result, and build labels by class name through label(), which calls the constructor whose
 * parameters are all strings. The rejection tests first write small sources into the per-test
 * temporary directory with writeLabels, then expect compile itself to throw. Each test compiles
 * afresh and builds labels only from its own loader.
 */
package snitch.compiler;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

import snitch.instrumentor.LabelCompilerFrontend;
import snitch.labels.DependentLabel;
import snitch.labels.RuntimeLabel;

/**
 * The label compilation as Main runs it: the example labels and small label directories written for each test.
 * The compiled labels see this JVM's class path, which must hold snitch.labels.
 */
class LabelCompilerFrontendTest {

  /**
   * This relative path is resolved against the JVM's working directory, which must contain
   * example/labels.
   */
  private static final File EXAMPLE = new File("example/labels");
  /**
   * The field is not static, so JUnit gives each test a new empty directory, and writeLabels fills
   * its lbl subfolder.
   */
  @TempDir
  Path dir;

  @Test
  void labelClassesAreOrderedAsDeclared() throws ReflectiveOperationException {
    // Labels built from classes of different loaders are different classes, so every label
    // compared in one test comes from this single loader.
    ClassLoader loader = new LabelCompilerFrontend().compile(EXAMPLE).loadClasses();
    RuntimeLabel pub = label(loader, "lbl.Public");
    RuntimeLabel alice = label(loader, "lbl.User", "alice");
    RuntimeLabel admin = label(loader, "lbl.Admin");

    // This checks Public ≤ User("alice") ≤ Admin, and also Public ≤ Admin directly, without
    // relying on transitivity.
    assertTrue(pub.isLowerOrEqualTo(alice) && alice.isLowerOrEqualTo(admin) && pub.isLowerOrEqualTo(admin));
    assertFalse(alice.isLowerOrEqualTo(pub) || admin.isLowerOrEqualTo(alice));
    assertTrue(pub.isLowerOrEqualTo(label(loader, "lbl.Public")));
    // When one label is above the other, join returns that same instance (assertSame), not a new
    // label.
    assertSame(alice, pub.join(alice));
    assertSame(admin, admin.join(alice));
  }

  @Test
  void dependentLabelsAreOrderedByTheirParameters() throws ReflectiveOperationException {
    ClassLoader loader = new LabelCompilerFrontend().compile(EXAMPLE).loadClasses();
    RuntimeLabel alice = label(loader, "lbl.User", "alice");
    RuntimeLabel bob = label(loader, "lbl.User", "bob");
    // With no strings, label() calls the no-argument constructor; initBottom and initTop make it
    // the lowest and highest User, as the assertions below check.
    DependentLabel bottom = (DependentLabel) label(loader, "lbl.User");
    bottom.initBottom();
    DependentLabel top = (DependentLabel) label(loader, "lbl.User");
    top.initTop();

    assertTrue(alice.isLowerOrEqualTo(label(loader, "lbl.User", "alice")));
    // Users with different parameters cannot be compared in either direction.
    assertFalse(alice.isLowerOrEqualTo(bob) || bob.isLowerOrEqualTo(alice));
    assertTrue(bottom.isLowerOrEqualTo(alice) && alice.isLowerOrEqualTo(top) && bottom.isLowerOrEqualTo(top));
    assertFalse(alice.isLowerOrEqualTo(bottom) || top.isLowerOrEqualTo(alice));
    // The class order still holds at the ends: Public is below the bottom User, and the top User
    // is below Admin.
    assertTrue(label(loader, "lbl.Public").isLowerOrEqualTo(bottom));
    assertTrue(top.isLowerOrEqualTo(label(loader, "lbl.Admin")));

    // Alice and bob are incomparable, so their join is still a User, and it is equal (≤ both ways)
    // to the top User.
    RuntimeLabel join = alice.join(bob);
    assertEquals("lbl.User", join.getClass().getName());
    assertTrue(join.isLowerOrEqualTo(top) && top.isLowerOrEqualTo(join));
    assertSame(alice, alice.join(bottom));
    assertSame(top, alice.join(top));
  }

  @Test
  void incomparableLabelsJoinToTheBottomOfTheirJoinClass() throws Exception {
    // In this lattice, Low is below both Left and Right, and High is above both. High extends
    // DependentLabel, so it declares a no-argument constructor (the malformed-source rows require
    // one) and a String constructor.
    writeLabels(
        "public class Low extends RuntimeLabel { }",
        "@Above(Low.class) public class Left extends RuntimeLabel { }",
        "@Above(Low.class) public class Right extends RuntimeLabel { }",
        "@Above({Left.class, Right.class}) public class High extends DependentLabel {"
            + " public High() { } public High(String s) { super(s); } }");
    ClassLoader loader = new LabelCompilerFrontend().compile(dir.toFile()).loadClasses();
    RuntimeLabel left = label(loader, "lbl.Left");
    RuntimeLabel right = label(loader, "lbl.Right");

    // Left and Right are incomparable, so their join is a High that lies below High("x"), which is
    // the bottom of the class that joins them.
    assertFalse(left.isLowerOrEqualTo(right) || right.isLowerOrEqualTo(left));
    RuntimeLabel join = left.join(right);
    assertEquals("lbl.High", join.getClass().getName());
    assertTrue(left.isLowerOrEqualTo(join) && right.isLowerOrEqualTo(join));
    assertTrue(join.isLowerOrEqualTo(label(loader, "lbl.High", "x")));
  }

  /**
   * Unquoted CSV values are trimmed, so the padding before '|' does not end up in the source or
   * the expected text. The rows are: an unclosed class body, a nested label class, a class that is
   * not public, a dependent label with no no-argument constructor, and one with no constructor
   * that takes values.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "public class Broken extends RuntimeLabel {                                                  | reached end of file",
      "public class Outer extends RuntimeLabel { public static class Inner extends RuntimeLabel { } } | top-level",
      "class Hidden extends RuntimeLabel { }                                                       | must be public",
      "public class Owner extends DependentLabel { public Owner(String o) { super(o); } }          | without parameters",
      "public class Anyone extends DependentLabel { }                                             | values it depends on",
  })
  void malformedLabelSourcesFailWithTheCompilersError(String source, String error) throws IOException {
    writeLabels(source);
    assertCompileError(error);
  }

  /**
   * The ';' marks one class per file. The rows are: a two-class cycle; two unrelated minimal
   * classes; A and B with two minimal upper bounds, C and D, so they have no least one; and a
   * class above itself.
   */
  @ParameterizedTest
  @CsvSource(delimiter = '|', value = {
      "@Above(B.class) public class A extends RuntimeLabel { } ; "
          + "@Above(A.class) public class B extends RuntimeLabel { }                               | cycle",
      "public class A extends RuntimeLabel { } ; public class B extends RuntimeLabel { }           | unique bottom",
      "public class Bot extends RuntimeLabel { } ; @Above(Bot.class) public class A extends RuntimeLabel { } ; "
          + "@Above(Bot.class) public class B extends RuntimeLabel { } ; "
          + "@Above({A.class, B.class}) public class C extends RuntimeLabel { } ; "
          + "@Above({A.class, B.class}) public class D extends RuntimeLabel { } ; "
          + "@Above({C.class, D.class}) public class Top extends RuntimeLabel { }                  | no least upper bound",
      "@Above(A.class) public class A extends RuntimeLabel { }                                     | above itself",
  })
  void ordersThatAreNoLatticeAreRejected(String sources, String error) throws IOException {
    // Splitting leaves spaces around each source; writeLabels strips them before writing.
    writeLabels(sources.split(";"));
    assertCompileError(error);
  }

  /** Writes each label source, in package lbl with snitch.labels imported, to a file named after its class. */
  private void writeLabels(String... sources) throws IOException {
    // Files go under lbl/ to match the "package lbl;" line written in front of each source.
    Files.createDirectories(dir.resolve("lbl"));
    for (String source : sources) {
      // The first "class Name" gives the file name. For the Outer/Inner row this is Outer, so the
      // nested class stays inside Outer.java.
      Matcher name = Pattern.compile("class (\\w+)").matcher(source);
      name.find();
      Files.writeString(dir.resolve("lbl/" + name.group(1) + ".java"),
          "package lbl;\nimport snitch.labels.*;\n" + source.strip() + "\n");
    }
  }

  private void assertCompileError(String error) {
    // The error is expected from compile, before any loading. The MalformedSourceException arrives
    // as the cause of a RuntimeException.
    RuntimeException e = assertThrows(RuntimeException.class, () -> new LabelCompilerFrontend().compile(dir.toFile()));
    assertInstanceOf(MalformedSourceException.class, e.getCause());
    // The real message is passed as the failure text, so a mismatch shows what the compiler said.
    assertTrue(e.getCause().getMessage().contains(error), e.getCause().getMessage());
  }

  private static RuntimeLabel label(ClassLoader loader, String name, String... parameters)
      throws ReflectiveOperationException {
    // The constructor is chosen by the number of strings. For example, ("lbl.User", "alice") looks
    // up User(String), and ("lbl.Public") looks up the no-argument constructor.
    Class<?>[] types = new Class<?>[parameters.length];
    Arrays.fill(types, String.class);
    // The cast to Object[] spreads the strings as separate constructor arguments instead of
    // passing the array as one argument.
    return (RuntimeLabel) loader.loadClass(name).getConstructor(types).newInstance((Object[]) parameters);
  }
}
