/*
 * Tests Main's jar input and output together with a dump of the output only. The compiled example
 * is packed into in.jar with the JDK jar tool, and Main instruments it. The test then checks the
 * files written, loads the instrumented classes together with the labels jar, and checks which
 * dumps exist.
 */
package snitch.instrumentor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.Set;
import java.util.spi.ToolProvider;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Main's --read-jar, --write-jar and dump switches, on the example (a JVM of its own, as Soot is global). */
class JarAndDumpTest {

  @TempDir
  Path dir;

  @Test
  void jarInJarOutAndOnlyTheSwitchedDump() throws Exception {
    Path in = dir.resolve("in.jar");
    // "cf" creates in.jar, and -C enters the classes directory, so entries begin at bank/.
    ToolProvider.findFirst("jar").orElseThrow()
        .run(System.out, System.err, "cf", in.toString(), "-C", MainTest.compileExample(dir).toString(), ".");
    Main.main(new String[] {"-labelsIn", "example/labels", "-labelsOut", dir.resolve("labels").toString(),
        "-input", in.toString(), "--read-jar", "--write-jar", "-output", dir.resolve("out").toString(),
        "-handles", dir.resolve("handles.txt").toString(), "-specs", "example/specs",
        "-dump", dir.resolve("dump").toString(), "--dump-output"});
    // With --write-jar, the output directory holds only this jar and no loose class files.
    assertEquals(Set.of("snitch-instrumented.jar"), MainTest.filesUnder(dir.resolve("out")));
    MainTest.loadEach(MainTest.EXAMPLE_CLASSES, dir.resolve("out/snitch-instrumented.jar"),
        dir.resolve("labels/snitch-compiled-labels.jar"));
    // Only --dump-output is given, so there are no original_ dumps, unlike the run in MainTest.
    assertEquals(Set.of("bank/instrumented_Account.txt", "bank/instrumented_Bank.txt", "bank/instrumented_Ledger.txt"),
        MainTest.filesUnder(dir.resolve("dump")));
  }
}
