/*
 * Runs Main end to end on the example bank program and holds the helpers the other instrumentor
 * tests share. instrumentExample compiles the example once into the static temporary directory and
 * instruments it with both dumps; the tests then check the written files, load the classes, and
 * run programs in child JVMs. run needs, under the same root, the handles.txt and the labels jar
 * that a previous Main call wrote there, so compiling and instrumenting must come first. Each run
 * result is compared with the uninstrumented classes or with the monitor's SecurityViolation.
 */
package snitch.instrumentor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.tools.ToolProvider;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * The jobs of the command line on the example: label compilation, instrumentation, and the instrumented program run
 * under the monitor, each in a JVM of its own.
 */
class MainTest {

  /**
   * These are the example classes that loadEach initialises.
   */
  static final List<String> EXAMPLE_CLASSES = List.of("bank.Account", "bank.Bank", "bank.Ledger");
  /**
   * The labels jar must hold exactly these entries: the three example label classes plus the
   * generated Lattice class.
   */
  static final Set<String> LABEL_CLASSES =
      Set.of("lbl/Public.class", "lbl/User.class", "lbl/Admin.class", "snitch/labels/generated/Lattice.class");

  @TempDir
  static Path dir;

  /**
   * Each labels-only test gets its own directory, so the two tests never see each other's files.
   */
  @TempDir
  Path labels;

  /** Compiles the example program to root/classes. */
  static Path compileExample(Path root) throws IOException {
    Path classes = root.resolve("classes");
    // -XDstringConcat=inline makes javac compile string concatenation into StringBuilder calls
    // rather than invokedynamic.
    List<String> args = new ArrayList<>(List.of("-XDstringConcat=inline", "-d", classes.toString()));
    // Files.list does not recurse, so only the sources directly in example/src/bank are compiled.
    try (Stream<Path> sources = Files.list(Path.of("example/src/bank"))) {
      sources.forEach(s -> args.add(s.toString()));
    }
    // Null streams make javac use System.in, out and err, and a result of 0 means it compiled
    // without errors.
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, args.toArray(String[]::new)));
    return classes;
  }

  /** Instruments the example once, with both dumps, from a directory that also holds a resource. */
  @BeforeAll
  static void instrumentExample() throws IOException {
    Path classes = compileExample(dir);
    // The resource placed among the classes matters later:
    // instrumentationWritesLoadableClassesTheHandlesAndBothDumps expects the output to hold only
    // the three .class files.
    Files.writeString(classes.resolve("bank/notes.txt"), "not a class");
    // The handles file written here is later passed to child JVMs as -Dsnitch.handles by run.
    Main.main(new String[] {"-labelsIn", "example/labels", "-labelsOut", dir.resolve("labels").toString(),
        "-input", classes.toString(), "-output", dir.resolve("out").toString(),
        "-handles", dir.resolve("handles.txt").toString(), "-specs", "example/specs",
        "-dump", dir.resolve("dump").toString(), "--dump-input", "--dump-output"});
  }

  static Set<String> filesUnder(Path root) throws IOException {
    try (Stream<Path> files = Files.walk(root)) {
      // Paths are made relative and use '/', so the expected sets compare equal on any platform.
      return files.filter(Files::isRegularFile).map(f -> root.relativize(f).toString().replace(File.separatorChar, '/'))
          .collect(Collectors.toSet());
    }
  }

  /** Loads and initialises each class, which verifies it. */
  static void loadEach(List<String> names, Path... path) throws Exception {
    URL[] urls = new URL[path.length];
    for (int i = 0; i < path.length; i++)
      urls[i] = path[i].toUri().toURL();
    // The test's class loader is the parent, so instrumented classes can resolve classes outside
    // the given paths. Passing true to forName runs static initialisation, which links and
    // verifies the class.
    try (URLClassLoader loader = new URLClassLoader(urls, MainTest.class.getClassLoader())) {
      for (String name : names)
        Class.forName(name, true, loader);
    }
  }

  @Test
  void labelsOnlyWritesTheLabelsJar() throws IOException {
    // Without --labels-no-jar, the labels go into snitch-compiled-labels.jar, whose entries must
    // be exactly LABEL_CLASSES.
    Main.main(new String[] {"--labels-only", "-labelsIn", "example/labels", "-labelsOut", labels.toString()});
    try (JarFile jar = new JarFile(labels.resolve("snitch-compiled-labels.jar").toFile())) {
      assertEquals(LABEL_CLASSES, jar.stream().map(e -> e.getName()).collect(Collectors.toSet()));
    }
  }

  @Test
  void labelsOnlyWithoutJarWritesClassFiles() throws IOException {
    // With --labels-no-jar, the same classes are written as a directory tree of class files.
    Main.main(new String[] {"--labels-only", "--labels-no-jar", "-labelsIn", "example/labels", "-labelsOut",
        labels.toString()});
    assertEquals(LABEL_CLASSES, filesUnder(labels));
  }

  @Test
  void instrumentationWritesLoadableClassesTheHandlesAndBothDumps() throws Exception {
    // The output holds exactly the three classes; notes.txt is not carried over.
    assertEquals(Set.of("bank/Account.class", "bank/Bank.class", "bank/Ledger.class"), filesUnder(dir.resolve("out")));
    loadEach(EXAMPLE_CLASSES, dir.resolve("out"), dir.resolve("labels/snitch-compiled-labels.jar"));
    // Each handle line gives a class name, a tab, then a field name.
    assertTrue(Files.readString(dir.resolve("handles.txt")).contains("bank.Account\tbalance"));
    // Each switch writes one text file per class in its package folder: original_ for --dump-input
    // and instrumented_ for --dump-output.
    assertEquals(Set.of("bank/original_Account.txt", "bank/original_Bank.txt", "bank/original_Ledger.txt",
        "bank/instrumented_Account.txt", "bank/instrumented_Bank.txt", "bank/instrumented_Ledger.txt"),
        filesUnder(dir.resolve("dump")));
  }

  @Test
  void argumentMistakesEndInMainsMessage() {
    // --labels-only without label directories, and -input alone without the other options, must
    // each throw IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> Main.main(new String[] {"--labels-only"}));
    assertThrows(IllegalArgumentException.class,
        () -> Main.main(new String[] {"-input", dir.resolve("classes").toString()}));
  }

  /**
   * Compiles the source of class name to root/classes as the README says, then instruments it through Main with the
   * example's labels and the specs under root/specs (none if absent), into root/out.
   */
  static void compileAndInstrument(Path root, String name, String source) throws IOException {
    // javac requires a public class to live in a file with its name, so the file is named after
    // the class.
    Path file = Files.writeString(root.resolve(name + ".java"), source);
    // The specs directory is created even when empty, so -specs always points at an existing
    // directory.
    Files.createDirectories(root.resolve("specs"));
    assertEquals(0, ToolProvider.getSystemJavaCompiler().run(null, null, null, "-XDstringConcat=inline", "-d",
        root.resolve("classes").toString(), file.toString()));
    Main.main(new String[] {"-labelsIn", "example/labels", "-labelsOut", root.resolve("labels").toString(),
        "-input", root.resolve("classes").toString(), "-output", root.resolve("out").toString(),
        "-handles", root.resolve("handles.txt").toString(), "-specs", root.resolve("specs").toString()});
  }

  /** Compiles and instruments the source of class name as above, with a spec that fixes f to Public and labels secret User(owner). */
  static void compileAndInstrumentWithSecret(Path root, String name, String source) throws IOException {
    // For name "T", the spec is "class T { field f == lbl.Public(); field secret ==
    // lbl.User(owner); }" spread over lines.
    Files.writeString(Files.createDirectories(root.resolve("specs")).resolve(name + ".spec"),
        "class " + name + " {\n  field f == lbl.Public();\n  field secret == lbl.User(owner);\n}\n");
    compileAndInstrument(root, name, source);
  }

  /** Runs bank.Bank in a new JVM; returns its exit code, then what it printed. */
  static String[] run(String classPath, String mode) throws Exception {
    // This uses the shared static dir, so the handles and labels come from instrumentExample.
    return run(dir, classPath, "bank.Bank", mode);
  }

  /** Runs mainClass in a new JVM with root's handles and labels; returns its exit code, then what it printed. */
  static String[] run(Path root, String classPath, String mainClass, String... args) throws Exception {
    // The output file is created under root, and stdout and stderr are both written to it.
    Path output = Files.createTempFile(root, "run", ".txt");
    // This uses the java launcher of the running JDK. The class path has the program's classes
    // first, then the labels jar, then this JVM's own class path.
    List<String> command = new ArrayList<>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-Dsnitch.handles=" + root.resolve("handles.txt"), "-cp", classPath + File.pathSeparator
        + root.resolve("labels/snitch-compiled-labels.jar") + File.pathSeparator + System.getProperty("java.class.path"),
        mainClass));
    command.addAll(List.of(args));
    Process process = new ProcessBuilder(command).redirectErrorStream(true).redirectOutput(output.toFile()).start();
    // The file is read only after waitFor returns, so it holds everything the process printed.
    return new String[] {String.valueOf(process.waitFor()), Files.readString(output)};
  }

  @Test
  void legalRunPrintsWhatTheUninstrumentedProgramPrints() throws Exception {
    // The same "legal" argument runs both the uninstrumented and the instrumented classes; their
    // outputs must match exactly.
    String[] plain = run(dir.resolve("classes").toString(), "legal");
    String[] instrumented = run(dir.resolve("out").toString(), "legal");
    // The printed text is the failure message, so a nonzero exit shows what went wrong.
    assertEquals("0", instrumented[0], instrumented[1]);
    assertEquals(plain[1], instrumented[1]);
  }

  @ParameterizedTest
  @CsvSource({"explicit, at bank.Account.set$label$audits", "implicit, testStaticFieldAssignment failed",
      "assert, at bank.Account.publish"})
  void illegalFlowsEndInTheMonitorsError(String mode, String where) throws Exception {
    String[] result = run(dir.resolve("out").toString(), mode);
    assertNotEquals("0", result[0]);
    assertTrue(result[1].contains("snitch.monitor.SecurityViolation") && result[1].contains(where), result[1]);
  }
}
