package snitch.instrumentor;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An inner class (its constructor stores this$0 before the super call) that reads a private field of its outer
 * class, whose own private field the outer class reads (nest mates), an inner class that extends it (both declare
 * the final this$0), a default method and an interface constant used through a class, an enum's valueOf
 * (Enum.valueOf on its class literal) and a class literal stored in a local. The inner class has a spec of its own.
 */
class ClassFeaturesTest {

  static final String SOURCE = """
      public class Features {
        private int[] cells = {4, 5, 6};
        class Cell { private int at; int next() { return cells[at++ % cells.length]; } }
        class Wide extends Cell { }
        interface Greeter { int MAX = 10; default String hi() { return "hi " + name(); } String name(); }
        static class Named implements Greeter { public String name() { return "p"; } }
        enum Size { S, M }
        public static void main(String[] a) {
          Cell cell = new Features().new Wide();
          cell.next();
          Class<?> c = Named.class;
          System.out.println(cell.next() + " " + new Named().hi() + " " + Size.valueOf("M") + " " + c.getSimpleName() + " " + cell.at + " " + Named.MAX);
        }
      }
      """;

  @TempDir
  Path dir;

  @Test
  void instrumentedRunPrintsWhatTheUninstrumentedProgramPrints() throws Exception {
    Files.writeString(Files.createDirectories(dir.resolve("specs")).resolve("Cell.spec"),
        "class Features$Cell { field at == lbl.Public(); }");
    MainTest.compileAndInstrument(dir, "Features", SOURCE);
    Path classes = dir.resolve("classes");
    String[] plain = MainTest.run(dir, classes.toString(), "Features");
    String[] instrumented = MainTest.run(dir, dir.resolve("out").toString(), "Features");
    assertEquals("0", instrumented[0], instrumented[1]);
    assertEquals("5 hi p M Named 2 10", plain[1].strip());
    assertEquals(plain[1], instrumented[1]);
  }
}
