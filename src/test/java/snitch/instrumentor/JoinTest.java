package snitch.instrumentor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.CsvSource;

/**
 * Where branches join: the pc of a join holds each condition that decided the path taken ({@code pub && secret},
 * {@code pub || secret}, {@code pub ? a : secret}), the code after a try/catch joins the try's normal exit and the handler whichever ran, and a
 * branch in a finally block's handler copy joins only flows assigned on its path. A local first used in the catch
 * clauses of a try around a try/finally is declared on the path through the finally's handler copy too.
 */
class JoinTest {

  static final String SOURCE = """
      public class J {
        static int f;
        int secret;
        String owner = "alice";
        J(int s) { secret = s; }
        static void caught(int[] v) {
          int x;
          try { if (v[0] > 5) throw new RuntimeException(); x = 1; } catch (RuntimeException e) { x = 2; }
          J.f = x;
          System.out.println(f);
        }
        public static void main(String[] a) {
          J t = new J(Integer.parseInt(a[1]));
          boolean pub = a.length > 2;
          if (a[0].equals("try")) { caught(new int[] {pub ? Integer.parseInt(a[1]) : t.secret}); return; }
          if (a[0].equals("tern")) { int n = 0; if (pub ? a.length > 3 : t.secret > 5) { n = 3; J.f = n; } System.out.println(n); return; }
          if (a[0].equals("loop")) { int n = 0, m = 2, c = pub ? 9 : t.secret; if (c > 5) { while (m > 0) { n++; m--; } J.f = n; } System.out.println(n); return; }
          int x;
          if (a[0].equals("and")) { if (pub && t.secret > 5) x = 1; else x = 2; }
          else { if (pub || t.secret > 5) x = 1; else x = 2; }
          J.f = x;
          System.out.println(f);
        }
      }
      class Finally {
        static void risky(int k) { if (k == 0) throw new IllegalStateException("state"); }
        public static void main(String[] a) {
          int k = a.length;
          try { risky(k); } catch (IllegalStateException e) { System.out.println("c"); } finally { if (k == 0) System.out.println("last"); }
        }
      }
      class Nested {
        static String g(int k) {
          StringBuilder b = new StringBuilder();
          try { try { b.append("t"); if (k > 0) throw new IllegalStateException("a"); } finally { b.append("f"); if (k > 1) throw new IllegalArgumentException("b"); } }
          catch (IllegalStateException e) { b.append("S").append(e.getMessage()); } catch (IllegalArgumentException e) { b.append("A").append(e.getMessage()); }
          return b.toString();
        }
        public static void main(String[] a) { System.out.println(g(0) + " " + g(1) + " " + g(2)); }
      }
      """;

  @TempDir
  static Path dir;

  @BeforeAll
  static void instrument() throws IOException {
    MainTest.compileAndInstrumentWithSecret(dir, "J", SOURCE);
  }

  /**
   * The secret decided the branch taken, though the last test was on the public flag (and) or the secret was read
   * second (or), or whether the try threw (try: 2 runs its normal exit, 9 the handler); the secret test of
   * {@code c ? a : b} with no else (tern), and a test whose branch begins with a loop followed by a store (loop).
   */
  @ParameterizedTest
  @CsvSource({"and 2 p", "or 9", "try 2", "try 9", "tern 9", "loop 9"})
  void aJoinReachedThroughASecretTestEndsInTheMonitorsError(String args) throws Exception {
    String[] result = MainTest.run(dir, dir.resolve("out").toString(), "J", args.split(" "));
    assertNotEquals("0", result[0]);
    assertTrue(result[1].contains("snitch.monitor.SecurityViolation"), result[1]);
  }

  /**
   * The secret was not read: and with no flag prints 2, or with the flag prints 1, a try that throws on a public value
   * prints 1 or 2, the public test of tern and the loop in loop's branch run; the finally program prints "c" and "last", the nested one what each path appended.
   */
  @ParameterizedTest
  @CsvSource({"J, and 2, 2", "J, or 2 p, 1", "J, try 2 p, 1", "J, try 9 p, 2", "J, tern 2 p x, 3", "J, loop 2 p, 2", "Finally, , c last", "Nested, , tf tfSa tfAb"})
  void aJoinReachedOnlyThroughPublicTestsRunsAsUninstrumented(String main, String args, String printed) throws Exception {
    String[] result = MainTest.run(dir, dir.resolve("out").toString(), main, args == null ? new String[0] : args.split(" "));
    assertEquals("0", result[0], result[1]);
    assertEquals(printed, result[1].strip().replaceAll("\\s+", " "));
  }
}
