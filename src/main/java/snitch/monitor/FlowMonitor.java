package snitch.monitor;

import static snitch.monitor.Labels.deep;
import static snitch.monitor.Labels.join;
import static snitch.monitor.Labels.leq;
import static snitch.monitor.Labels.name;
import static snitch.monitor.Labels.plain;
import static snitch.monitor.Labels.raise;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import snitch.labels.RuntimeLabel;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.monitor.directories.MethodDirectory;

/**
 * The {@link Monitor}. Each thread has a stack of frames, one per running instrumented method,
 * over a root frame (context ⊥) for the code that started the thread.
 * <p>
 * A frame holds its context, the labels of its receiver and arguments, and the call it prepared
 * last ({@link #prepareCall}). The callee's {@link #acknowledgeCall} takes that call if its handle
 * is the prepared one or, for instance methods, has the same sub-signature (dispatch). Any other
 * acknowledge is a callback from code that is not instrumented: it gets the taint of the prepared
 * call (pc, receiver, arguments with their elements, earlier callbacks' results) as context and as
 * every label. A call that no instrumented callee took returns its taint.
 * <p>
 * A frame that throws stays on the stack: the handler's {@link #catchLabel}, or the next
 * {@link #cleanupCall}, of a method below pops it. Only a method's own call id tells which frame
 * runs, so a frame left by an exception that code which is not instrumented swallowed stays until
 * then, unless it threw explicitly.
 */
final class FlowMonitor implements Monitor {
  /** The system property naming the handles file written by the instrumentor's {@code -handles}. */
  static final String HANDLES_PROPERTY = "snitch.handles";

  static final FlowMonitor INSTANCE = new FlowMonitor();

  private static final RuntimeLabel[] NO_LABELS = new RuntimeLabel[0];

  /** A call prepared by a frame, until the frame cleans it up. */
  private static final class Call {
    final long handle;
    final RuntimeLabel pc;
    final RuntimeLabel instance;
    final RuntimeLabel[] arguments;
    /** What code that is not instrumented may mix into its results; plain. */
    RuntimeLabel taint;
    boolean acknowledged;
    boolean returned;
    boolean calledBack;
    RuntimeLabel result;

    Call(long handle, RuntimeLabel pc, RuntimeLabel instance, RuntimeLabel[] arguments) {
      this.handle = handle;
      this.pc = plain(pc);
      this.instance = instance;
      this.arguments = arguments == null ? NO_LABELS : arguments.clone();
      this.taint = join(this.pc, deep(instance));
      for (RuntimeLabel argument : this.arguments)
        taint = join(taint, deep(argument));
    }

    /** @return The label an exception raised in this call carries, if no instrumented frame gives it. */
    RuntimeLabel inFlight() {
      return acknowledged && !calledBack ? null : taint;
    }
  }

  /** The state of one running method. */
  private static final class Frame {
    final long id;
    final RuntimeLabel context;
    final RuntimeLabel instance;
    final RuntimeLabel[] arguments;
    /** The label of arguments past the end. */
    final RuntimeLabel others;
    /** The call of the frame below that this frame started for, or null. */
    final Call origin;
    /** Whether this frame is the callee the origin call was prepared for (else a callback). */
    final boolean consumed;
    Call pending;
    boolean throwing;
    RuntimeLabel exception;

    Frame(long id, RuntimeLabel context, RuntimeLabel instance, RuntimeLabel[] arguments, RuntimeLabel others,
        Call origin, boolean consumed) {
      this.id = id;
      this.context = context;
      this.instance = instance;
      this.arguments = arguments;
      this.others = others;
      this.origin = origin;
      this.consumed = consumed;
    }

    /** @return The frame's labels joined, for an exception passing through it. */
    RuntimeLabel unwound() {
      return join(context, throwing ? exception : null, pending == null ? null : pending.inFlight());
    }
  }

  /** The frames of one thread; the root is never popped. */
  private static final class Frames {
    final ArrayList<Frame> frames = new ArrayList<>();
    long lastId;

    Frames() {
      frames.add(new Frame(0, null, null, NO_LABELS, null, null, false));
    }

    Frame top() {
      return frames.get(frames.size() - 1);
    }

    /** @return The top frame, once the frames that threw (dead, as the running code is not theirs) are popped. */
    Frame live() {
      while (frames.size() > 1 && top().throwing) {
        Frame dead = frames.remove(frames.size() - 1);
        if (dead.origin != null) {
          dead.origin.taint = join(dead.origin.taint, dead.unwound());
          dead.origin.calledBack = true;
        }
      }
      return top();
    }

    Frame push(Frame frame) {
      frames.add(frame);
      return frame;
    }

    /**
     * @param popped Receives the join of the popped frames' labels.
     * @return The frame of the call id, with the frames above it popped; null (nothing popped) if none.
     */
    Frame unwindTo(long id, RuntimeLabel[] popped) {
      int index = frames.size() - 1;
      while (index > 0 && frames.get(index).id != id)
        index--;
      if (frames.get(index).id != id)
        return null;
      while (frames.size() > index + 1)
        popped[0] = join(popped[0], frames.remove(frames.size() - 1).unwound());
      return frames.get(index);
    }
  }

  private final ThreadLocal<Frames> threads = ThreadLocal.withInitial(Frames::new);
  private final FieldLabels fields = new FieldLabels(this::directories);
  private volatile DirectoryKeeper loaded;

  private FlowMonitor() {
  }

  /**
   * @return The directories of the handles: read from the file that the system property
   *     {@value #HANDLES_PROPERTY} names if it is set, else the instrumentor's, in this JVM.
   */
  private DirectoryKeeper directories() {
    String path = System.getProperty(HANDLES_PROPERTY);
    if (path == null)
      return DirectoryKeeper.getInstance();
    if (loaded == null)
      synchronized (this) {
        if (loaded == null)
          try (InputStream in = Files.newInputStream(Path.of(path))) {
            loaded = DirectoryKeeper.read(in);
          } catch (IOException e) {
            throw new UncheckedIOException("Cannot read the handles file " + path, e);
          }
      }
    return loaded;
  }

  private static void check(boolean holds, String check, String left, RuntimeLabel a, String relation, RuntimeLabel b) {
    if (!holds)
      throw new SecurityViolation(check + " failed: " + left + " " + name(a) + " " + relation + " " + name(b));
  }

  private boolean isCalleeOf(Call call, long handle) {
    if (call.handle == handle)
      return true;
    MethodDirectory methods = directories().getMethodDirectory();
    String signature = methods.getDispatchSignature(call.handle);
    return signature != null && signature.equals(methods.getDispatchSignature(handle));
  }

  @Override
  public void prepareCall(long handle, RuntimeLabel[] argumentLabels, RuntimeLabel pc) {
    threads.get().live().pending = new Call(handle, pc, null, argumentLabels);
  }

  @Override
  public void prepareCall(long handle, RuntimeLabel instanceLabel, RuntimeLabel[] argumentLabels, RuntimeLabel pc) {
    threads.get().live().pending = new Call(handle, pc, instanceLabel, argumentLabels);
  }

  @Override
  public long acknowledgeStaticInitializerCall(long handle) {
    Frames frames = threads.get();
    frames.live();
    return frames.push(new Frame(++frames.lastId, null, null, NO_LABELS, null, null, false)).id;
  }

  @Override
  public long acknowledgeCall(long handle) {
    Frames frames = threads.get();
    Frame caller = frames.live();
    Call call = caller.pending;
    long id = ++frames.lastId;
    if (call != null && !call.acknowledged && isCalleeOf(call, handle)) {
      call.acknowledged = true;
      frames.push(new Frame(id, call.pc, call.instance, call.arguments, call.pc, call, true));
    } else if (call != null) {
      frames.push(new Frame(id, call.taint, call.taint, NO_LABELS, call.taint, call, false));
    } else {
      frames.push(new Frame(id, caller.context, caller.context, NO_LABELS, caller.context, null, false));
    }
    return id;
  }

  @Override
  public RuntimeLabel getCurrentContext() {
    return threads.get().top().unwound();
  }

  @Override
  public RuntimeLabel getInstanceLabel() {
    return threads.get().live().instance;
  }

  @Override
  public RuntimeLabel getArgumentLabel(int index) {
    Frame frame = threads.get().live();
    return index >= 0 && index < frame.arguments.length ? frame.arguments[index] : frame.others;
  }

  @Override
  public void terminateCall() {
    terminateCall(null);
  }

  @Override
  public void terminateCall(RuntimeLabel returnLabel) {
    Frames frames = threads.get();
    Frame frame = frames.live();
    if (frame.id == 0)
      return;
    frames.frames.remove(frames.frames.size() - 1);
    Call call = frame.origin;
    if (call == null)
      return;
    RuntimeLabel result = raise(returnLabel, frame.context);
    if (frame.consumed) {
      call.result = result;
      call.returned = true;
    } else {
      call.taint = join(call.taint, deep(result));
      call.calledBack = true;
    }
  }

  @Override
  public void terminateCallWithException(RuntimeLabel exceptionLabel) {
    Frame frame = threads.get().live();
    if (frame.id == 0)
      return;
    frame.throwing = true;
    frame.exception = join(exceptionLabel, frame.context);
  }

  @Override
  public RuntimeLabel getReturnLabel() {
    Frame frame = threads.get().live();
    Call call = frame.pending;
    if (call == null)
      return frame.context;
    if (!call.acknowledged || !call.returned)
      return call.taint;
    return call.calledBack ? raise(call.result, call.taint) : call.result;
  }

  @Override
  public RuntimeLabel catchLabel(long callId) {
    RuntimeLabel[] popped = {null};
    Frame frame = threads.get().unwindTo(callId, popped);
    if (frame == null)
      return getCurrentContext();
    RuntimeLabel caught = join(popped[0], frame.unwound());
    frame.pending = null;
    frame.throwing = false;
    frame.exception = null;
    return caught;
  }

  @Override
  public void cleanupCall(long callId) {
    Frame frame = threads.get().unwindTo(callId, new RuntimeLabel[1]);
    if (frame == null || frame.pending == null)
      return;
    Call call = frame.pending;
    frame.pending = null;
    if (call.acknowledged && !call.calledBack)
      return;
    // Code that is not instrumented may have written the arrays it was given.
    Set<ArrayCells> seen = Collections.newSetFromMap(new IdentityHashMap<>());
    if (call.instance instanceof ArrayLabel array)
      array.cells.raise(call.taint, seen);
    for (RuntimeLabel argument : call.arguments)
      if (argument instanceof ArrayLabel array)
        array.cells.raise(call.taint, seen);
  }

  @Override
  public void testAssignment(RuntimeLabel target, RuntimeLabel pc) {
    check(leq(pc, target), "testAssignment", "pc", pc, "is not at or below the target's label", target);
  }

  @Override
  public void testArrayAssignment(RuntimeLabel arrayLabel, int index, RuntimeLabel pc) {
    if (arrayLabel instanceof ArrayLabel array) {
      if (array.cells.inRange(index)) {
        RuntimeLabel writer = join(pc, array.container);
        RuntimeLabel element = array.cells.peek(index);
        check(leq(writer, element), "testArrayAssignment", "pc joined with the array's label", writer,
            "is not at or below the element's label", element);
      }
    } else {
      check(leq(pc, arrayLabel), "testArrayAssignment", "pc", pc, "is not at or below the array's label", arrayLabel);
    }
  }

  @Override
  public RuntimeLabel getLabelAt(RuntimeLabel arrayLabel, int index) {
    if (!(arrayLabel instanceof ArrayLabel array))
      return arrayLabel;
    return array.cells.inRange(index) ? raise(array.cells.get(index), array.container) : array.container;
  }

  @Override
  public void setLabelAt(RuntimeLabel arrayLabel, int index, RuntimeLabel label) {
    if (arrayLabel instanceof ArrayLabel array) {
      if (array.cells.inRange(index))
        array.cells.set(index, label);
    } else {
      // An array the monitor did not make has one label for all its elements.
      RuntimeLabel element = deep(label);
      check(leq(element, arrayLabel), "setLabelAt", "element", element, "is not at or below the array's label",
          arrayLabel);
    }
  }

  @Override
  public RuntimeLabel getArrayLengthLabel(RuntimeLabel arrayLabel) {
    return arrayLabel instanceof ArrayLabel array ? join(array.cells.length(), array.container) : arrayLabel;
  }

  @Override
  public RuntimeLabel newArrayLabel(RuntimeLabel pc, RuntimeLabel[] dimensionLabels, int[] dimensions) {
    return new ArrayLabel(new ArrayCells(pc, dimensionLabels, dimensions, 0), pc);
  }

  @Override
  public void testStaticFieldAssignment(long fieldHandle, RuntimeLabel pc) {
    if (fields.isFinalStatic(fieldHandle))
      return;
    RuntimeLabel field = fields.getStatic(fieldHandle);
    check(leq(pc, field), "testStaticFieldAssignment", "pc", pc, "is not at or below the field's label", field);
  }

  @Override
  public RuntimeLabel getStaticFieldLabel(long fieldHandle) {
    return fields.getStatic(fieldHandle);
  }

  @Override
  public void setStaticFieldLabel(long fieldHandle, RuntimeLabel label) {
    fields.setStatic(fieldHandle, label);
  }

  @Override
  public void testInstanceFieldAssignment(long fieldHandle, Object instance, RuntimeLabel instanceLabel,
      RuntimeLabel pc) {
    if (instance == null || fields.isFinalInstance(fieldHandle, instance))
      return;
    RuntimeLabel writer = join(pc, instanceLabel);
    RuntimeLabel field = fields.getInstance(fieldHandle, instance);
    check(leq(writer, field), "testInstanceFieldAssignment", "pc joined with the instance's label", writer,
        "is not at or below the field's label", field);
  }

  @Override
  public RuntimeLabel getInstanceFieldLabel(long fieldHandle, Object instance, RuntimeLabel instanceLabel) {
    return instance == null ? instanceLabel : raise(fields.getInstance(fieldHandle, instance), instanceLabel);
  }

  @Override
  public void setInstanceFieldLabel(long fieldHandle, Object instance, RuntimeLabel label) {
    if (instance != null)
      fields.setInstance(fieldHandle, instance, label);
  }

  @Override
  public RuntimeLabel computeLeastUpperBound(RuntimeLabel a, RuntimeLabel b) {
    return join(a, b);
  }

  @Override
  public RuntimeLabel computeLeastUpperBound(RuntimeLabel[] labels) {
    return join(labels);
  }

  // The asserts compare the labels of whole values: an array's elements count.

  @Override
  public void assertGreaterThan(RuntimeLabel value, RuntimeLabel bound) {
    RuntimeLabel v = deep(value), b = deep(bound);
    check(leq(b, v) && !leq(v, b), "assertGreaterThan", "value", v, "is not above", b);
  }

  @Override
  public void assertGreaterEqualTo(RuntimeLabel value, RuntimeLabel bound) {
    RuntimeLabel v = deep(value), b = deep(bound);
    check(leq(b, v), "assertGreaterEqualTo", "value", v, "is not at or above", b);
  }

  @Override
  public void assertEqualTo(RuntimeLabel value, RuntimeLabel bound) {
    RuntimeLabel v = deep(value), b = deep(bound);
    check(leq(v, b) && leq(b, v), "assertEqualTo", "value", v, "is not equal to", b);
  }

  @Override
  public void assertLowerEqualTo(RuntimeLabel value, RuntimeLabel bound) {
    RuntimeLabel v = deep(value), b = deep(bound);
    check(leq(v, b), "assertLowerEqualTo", "value", v, "is not at or below", b);
  }

  @Override
  public void assertLowerThan(RuntimeLabel value, RuntimeLabel bound) {
    RuntimeLabel v = deep(value), b = deep(bound);
    check(leq(v, b) && !leq(b, v), "assertLowerThan", "value", v, "is not below", b);
  }
}
