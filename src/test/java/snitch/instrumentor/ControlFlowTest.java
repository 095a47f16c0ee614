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
import org.junit.jupiter.params.provider.ValueSource;

/**
 * Everyday control flow through Main: an if inside a loop, continue, a return or a caught exception in a loop,
 * {@code a && b || c}, loops of one block, a method that starts with a loop, a switch case that ends in a loop and a
 * break (javac leaves the break's goto where no path reaches it), a loop that begins where an if's branch begins and
 * is followed by more code in that branch, nested whiles, a method that ends in an endless loop's jump back, and
 * implicit flows in loops.
 */
class ControlFlowTest {

  static final String SOURCE = """
      public class T {
        static int t, f;
        int n, secret = 2;
        String owner = "alice";
        static int ifInLoop() { int s = 0; for (int i = 0; i < 5; i++) { System.out.println(i); if (i % 2 == 0) { s += i; } } return s; }
        static int skip() { int s = 0; for (int i = 0; i < 5; i++) { if (i == 3) continue; s += i; } return s; }
        static int find(int[] v) { for (int i = 0; i < v.length; i++) { if (v[i] > 2) return i; } return -1; }
        static int endless(int[] v) { int i = 0; while (true) { if (v[i] > 2) return i; i++; } }
        static int caught() { int s = 0; for (int i = 0; i < 3; i++) { try { if (i == 1) throw new RuntimeException("x"); s++; } catch (RuntimeException e) { s += 10; } } return s; }
        static boolean cond(String[] a) { boolean x = a.length == 0 && a != null || a.length > 3; return x; }
        static void tick(int k) { do { t++; } while (t % 3 != 0); }
        int spin() { while (true) { n++; if (n > 4) break; } return n; }
        static void tick() { do { t += 2; } while (t < 7); }
        void store(int c) { for (int i = 0; i < 3; i++) { if (c > i) { T.f = i; } } }
        void repeat(int c) { int i = 0; do { T.f = i; i++; } while (c > i); }
        static int ifLoop(int x) { int n = 0; if (x > 2) { while (x > 0) { n += x; x -= 2; } n++; } return n; }
        static int whiles(int x) { int y = 0, n = 0; while (x > 0) { while (y < x) { y++; n++; } x--; } return n; }
        static int sw(int n) { int s = 0; switch (n) { case 0: for (int i = 0; i < 3; i++) s += i; break; case 1: while (s < 10) s += 3; break; default: s = 5; } return s; }
        public static void main(String[] a) {
          System.out.println(ifInLoop() + " " + skip() + " " + find(new int[] {1, 2, 3, 4}) + endless(new int[] {1, 2, 3, 4}) + " " + caught() + " " + cond(a) + " " + sw(0) + sw(1) + sw(2) + " " + ifLoop(1) + ifLoop(7) + whiles(3));
          tick(0);
          T x = new T();
          System.out.println(t + " " + x.spin());
          tick();
          String mode = a.length > 0 ? a[0] : "";
          int c = mode.isEmpty() ? 5 : x.secret;
          if (!mode.equals("do")) x.store(c);
          if (!mode.equals("if")) x.repeat(c);
          System.out.println(t + " " + f);
        }
      }
      """;

  @TempDir
  static Path dir;

  /** Compiles T and instruments it, with a spec that fixes f to Public and labels secret User(owner). */
  @BeforeAll
  static void instrument() throws IOException {
    MainTest.compileAndInstrumentWithSecret(dir, "T", SOURCE);
  }

  @Test
  void loopsAndConditionsPrintWhatTheUninstrumentedProgramPrints() throws Exception {
    String[] plain = MainTest.run(dir, dir.resolve("classes").toString(), "T");
    String[] instrumented = MainTest.run(dir, dir.resolve("out").toString(), "T");
    assertEquals("0", instrumented[0], instrumented[1]);
    assertEquals(plain[1], instrumented[1]);
  }

  /** A store under an if on the secret in a loop, and a store in a loop of one block that repeats on the secret. */
  @ParameterizedTest
  @ValueSource(strings = {"if", "do"})
  void aStoreUnderASecretConditionInALoopEndsInTheMonitorsError(String mode) throws Exception {
    String[] result = MainTest.run(dir, dir.resolve("out").toString(), "T", mode);
    assertNotEquals("0", result[0]);
    assertTrue(result[1].contains("SecurityViolation: testStaticFieldAssignment failed"), result[1]);
  }
}
