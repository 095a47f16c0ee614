package snitch.monitor;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static snitch.monitor.Level.A;
import static snitch.monitor.Level.B;
import static snitch.monitor.Level.H;
import static snitch.monitor.Level.L;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

import snitch.labels.RuntimeLabel;
import snitch.monitor.directories.DirectoryKeeper;

/**
 * Drives the monitor in the order instrumented code calls it. Each test runs in a thread of its
 * own, as the monitor's frames are per thread.
 */
class MonitorTest {
  private static final Monitor M = Monitor.getInstance();
  private static final long MAIN = 1_000_000, CALLEE = 1_000_001, LIBRARY = 1_000_002, CLINIT = 1_000_003,
      SHAPE_AREA = 1_000_004, SQUARE_AREA = 1_000_005, BALANCE = 1_000_006, ID = 1_000_007;

  private static RuntimeLabel[] labels(RuntimeLabel... labels) {
    return labels;
  }

  private static void inThread(Executable body) throws Throwable {
    Throwable[] failure = {null};
    Thread thread = new Thread(() -> {
      try {
        body.execute();
      } catch (Throwable t) {
        failure[0] = t;
      }
    });
    thread.start();
    thread.join();
    if (failure[0] != null)
      throw failure[0];
  }

  @Test
  void argumentAndReturnLabelsPassThroughACall() throws Throwable {
    DirectoryKeeper.getInstance().getMethodDirectory().addInstanceMethod(SHAPE_AREA, "Shape", "area(int)");
    DirectoryKeeper.getInstance().getMethodDirectory().addInstanceMethod(SQUARE_AREA, "Square", "area(int)");
    inThread(() -> {
      long main = M.acknowledgeCall(MAIN);
      M.prepareCall(CALLEE, A, labels(H, null), L);
      // a static initializer run before the callee leaves the prepared call to it
      M.acknowledgeStaticInitializerCall(CLINIT);
      assertNull(M.getCurrentContext());
      M.terminateCall();
      M.acknowledgeCall(CALLEE);
      assertSame(L, M.getCurrentContext());
      assertSame(A, M.getInstanceLabel());
      assertSame(H, M.getArgumentLabel(0));
      assertNull(M.getArgumentLabel(1));
      M.terminateCall(B);
      assertSame(B, M.getReturnLabel());
      M.cleanupCall(main);

      // virtual dispatch: an override of the prepared method takes the call
      M.prepareCall(SHAPE_AREA, L, labels(B), A);
      M.acknowledgeCall(SQUARE_AREA);
      assertSame(A, M.getCurrentContext());
      assertSame(B, M.getArgumentLabel(0));
      M.terminateCall(null);
      assertSame(A, M.getReturnLabel()); // the result carries the call's pc
      M.cleanupCall(main);
    });
  }

  @Test
  void callsThatAreNotInstrumentedReturnTheirTaint() throws Throwable {
    inThread(() -> {
      long main = M.acknowledgeCall(MAIN);
      // no callee acknowledges: the result may come from the receiver and every argument
      M.prepareCall(LIBRARY, A, labels(null, L), null);
      assertSame(A, M.getReturnLabel());
      M.cleanupCall(main);

      // a callback from the library gets that taint, and its result joins the library's
      M.prepareCall(LIBRARY, labels(A), L);
      M.acknowledgeCall(CALLEE);
      assertSame(A, M.getCurrentContext());
      assertSame(A, M.getArgumentLabel(0));
      M.terminateCall(B);
      assertSame(H, M.getReturnLabel());
      M.cleanupCall(main);
    });
  }

  @Test
  void highPcMakesAnAssignmentToALowTargetFail() throws Throwable {
    inThread(() -> {
      M.acknowledgeCall(MAIN);
      M.testAssignment(H, L);
      M.testAssignment(null, null);
      M.testAssignment(null, L); // an explicit bottom flows to an unlabelled (⊥) target
      SecurityViolation violation = assertThrows(SecurityViolation.class, () -> M.testAssignment(L, H));
      assertTrue(violation.getMessage().contains("testAssignment"), violation.getMessage());
      assertThrows(SecurityViolation.class, () -> M.testAssignment(null, A));
      assertThrows(SecurityViolation.class, () -> M.testAssignment(A, B));

      // the pc of a call is the callee's context
      M.prepareCall(CALLEE, labels(), M.computeLeastUpperBound(labels(null, A, B)));
      M.acknowledgeCall(CALLEE);
      RuntimeLabel pc = M.getCurrentContext();
      assertSame(H, pc);
      assertThrows(SecurityViolation.class, () -> M.testAssignment(A, pc));
    });
  }

  /** A class as the instrumentor leaves it: field labels behind generated accessors. */
  static class Account {
    int balance;
    RuntimeLabel label$balance;
    final int id = 7;
    final RuntimeLabel label$id = H;

    RuntimeLabel get$label$balance() {
      return label$balance;
    }

    void set$label$balance(RuntimeLabel label) {
      label$balance = label;
    }

    RuntimeLabel get$label$id() {
      return label$id;
    }
  }

  @Test
  void fieldLabelsAreTheClassesOwnAndChecked() throws Throwable {
    DirectoryKeeper keeper = DirectoryKeeper.getInstance();
    keeper.getInstanceFieldDirectory().addField(BALANCE, Account.class.getName(), "balance");
    keeper.getInstanceFieldDirectory().addField(ID, Account.class.getName(), "id");
    keeper.getMethodDirectory().addInstanceMethod(SHAPE_AREA, "Shape", "area(int)");
    // the handles file gives the run-time side the same directories
    ByteArrayOutputStream file = new ByteArrayOutputStream();
    keeper.write(file);
    DirectoryKeeper read = DirectoryKeeper.read(new ByteArrayInputStream(file.toByteArray()));
    assertEquals(Account.class.getName(), read.getInstanceFieldDirectory().getClassName(BALANCE));
    assertEquals("id", read.getInstanceFieldDirectory().getFieldName(ID));
    assertEquals("area(int)", read.getMethodDirectory().getDispatchSignature(SHAPE_AREA));

    inThread(() -> {
      M.acknowledgeCall(MAIN);
      Account account = new Account();
      M.testInstanceFieldAssignment(BALANCE, account, null, null);
      M.setInstanceFieldLabel(BALANCE, account, A);
      assertSame(A, account.label$balance);
      assertSame(H, M.getInstanceFieldLabel(BALANCE, account, B));
      M.testInstanceFieldAssignment(BALANCE, account, null, A);
      assertThrows(SecurityViolation.class, () -> M.testInstanceFieldAssignment(BALANCE, account, B, L));
      assertThrows(SecurityViolation.class, () -> M.testInstanceFieldAssignment(BALANCE, account, null, H));
      // a final field is written once, by its constructor: no check
      M.testInstanceFieldAssignment(ID, account, null, H);
      assertSame(H, M.getInstanceFieldLabel(ID, account, null));
      // a null base: the JVM throws next
      assertSame(B, M.getInstanceFieldLabel(BALANCE, null, B));
    });
  }

  @Test
  void caughtExceptionLabelReachesTheHandler() throws Throwable {
    inThread(() -> {
      long main = M.acknowledgeCall(MAIN);
      // thrown by the callee, caught by the caller
      M.prepareCall(CALLEE, labels(), L);
      M.acknowledgeCall(CALLEE);
      M.terminateCallWithException(A);
      assertSame(A, M.getCurrentContext());
      assertSame(A, M.catchLabel(main));
      assertNull(M.getCurrentContext());

      // thrown and caught by the same method
      M.terminateCallWithException(B);
      assertSame(B, M.getCurrentContext());
      assertSame(B, M.catchLabel(main));

      // raised by a call that is not instrumented
      M.prepareCall(LIBRARY, labels(A), null);
      assertSame(A, M.getCurrentContext());
      assertSame(A, M.catchLabel(main));

      // the frames are main's again
      assertNull(M.getCurrentContext());
      M.prepareCall(CALLEE, labels(H), null);
      M.acknowledgeCall(CALLEE);
      assertSame(H, M.getArgumentLabel(0));
    });
  }

  @Test
  void arrayElementKeepsItsOwnLabel() throws Throwable {
    inThread(() -> {
      long main = M.acknowledgeCall(MAIN);
      RuntimeLabel array = M.newArrayLabel(L, labels(A), new int[] {3});
      M.testArrayAssignment(array, 1, L);
      M.setLabelAt(array, 1, H);
      assertSame(H, M.getLabelAt(array, 1));
      assertSame(L, M.getLabelAt(array, 0));
      assertSame(A, M.getArrayLengthLabel(array));
      M.testArrayAssignment(array, 1, H);
      assertThrows(SecurityViolation.class, () -> M.testArrayAssignment(array, 0, H));
      assertSame(L, M.getLabelAt(array, 7)); // out of range: the JVM throws next

      // returned through a call, the same array keeps its elements
      M.prepareCall(CALLEE, labels(), B);
      M.acknowledgeCall(CALLEE);
      M.terminateCall(array);
      RuntimeLabel returned = M.getReturnLabel();
      M.cleanupCall(main);
      assertSame(B, M.getLabelAt(returned, 0));
      assertSame(H, M.getLabelAt(returned, 1));
      M.setLabelAt(returned, 2, A);
      assertSame(A, M.getLabelAt(array, 2));

      // each row of a matrix is an array of its own
      RuntimeLabel matrix = M.newArrayLabel(L, labels(L, B), new int[] {2, 2});
      M.setLabelAt(M.getLabelAt(matrix, 0), 1, H);
      assertSame(H, M.getLabelAt(M.getLabelAt(matrix, 0), 1));
      assertSame(L, M.getLabelAt(M.getLabelAt(matrix, 1), 1));
      assertSame(B, M.getArrayLengthLabel(M.getLabelAt(matrix, 1)));

      // code that is not instrumented reads, and may write, every element it is given
      M.prepareCall(LIBRARY, labels(array), L);
      assertSame(H, M.getReturnLabel());
      M.cleanupCall(main);
      assertSame(H, M.getLabelAt(array, 0));

      // an array the monitor did not make has one label
      assertSame(A, M.getLabelAt(A, 0));
      M.setLabelAt(A, 0, L);
      assertThrows(SecurityViolation.class, () -> M.setLabelAt(A, 0, B));
    });
  }

  private static void check(boolean holds, Executable assertion) {
    if (holds)
      assertDoesNotThrow(assertion);
    else
      assertThrows(SecurityViolation.class, assertion);
  }

  @Test
  void assertsCompareAsTheSpecsSay() {
    check(true, () -> M.assertGreaterThan(H, A));
    check(false, () -> M.assertGreaterThan(A, A));
    check(false, () -> M.assertGreaterThan(A, B));
    check(true, () -> M.assertGreaterEqualTo(A, A));
    check(true, () -> M.assertGreaterEqualTo(A, null));
    check(false, () -> M.assertGreaterEqualTo(L, A));
    check(true, () -> M.assertEqualTo(B, B));
    check(true, () -> M.assertEqualTo(null, null));
    check(false, () -> M.assertEqualTo(A, H));
    check(true, () -> M.assertLowerEqualTo(null, A));
    check(true, () -> M.assertLowerEqualTo(A, H));
    check(false, () -> M.assertLowerEqualTo(A, B));
    check(true, () -> M.assertLowerThan(A, H));
    check(false, () -> M.assertLowerThan(H, H));
    check(false, () -> M.assertLowerThan(B, A));
    // the label of an array value covers its elements
    RuntimeLabel array = M.newArrayLabel(L, labels(L), new int[] {2});
    M.setLabelAt(array, 0, H);
    check(false, () -> M.assertLowerEqualTo(array, A));
  }
}
