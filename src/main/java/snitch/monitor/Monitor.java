package snitch.monitor;

import snitch.labels.RuntimeLabel;

/**
 * The run-time monitor that instrumented code calls. It tracks the labels that do not live in the
 * program's own fields: the pc of each call, the labels handed between caller and callee, the
 * labels of array elements. Its checks throw a {@link SecurityViolation}. A {@code null} label is ⊥.
 * <p>
 * Handles are the {@code long} constants the instrumentor gave to methods and fields. A call id is
 * the value {@code acknowledge*} returned to the running method.
 */
public interface Monitor {

  /** @return The monitor; its state is kept per thread. */
  static Monitor getInstance() {
    return FlowMonitor.INSTANCE;
  }

  /**
   * Before a static call: records the call for the callee.
   * @param handle The statically resolved callee.
   * @param argumentLabels The labels of the arguments, in order.
   * @param pc The caller's pc.
   */
  void prepareCall(long handle, RuntimeLabel[] argumentLabels, RuntimeLabel pc);

  /**
   * Before an instance call (constructors included): records the call for the callee.
   * @param handle The statically resolved callee.
   * @param instanceLabel The label of the receiver.
   * @param argumentLabels The labels of the arguments, in order.
   * @param pc The caller's pc.
   */
  void prepareCall(long handle, RuntimeLabel instanceLabel, RuntimeLabel[] argumentLabels, RuntimeLabel pc);

  /**
   * First call of a static initializer. Its context is ⊥; a prepared call stays for its callee.
   * @param handle The static initializer.
   * @return The initializer's call id.
   */
  long acknowledgeStaticInitializerCall(long handle);

  /**
   * First call of a method: takes the prepared call if it is this method's, else treats the call as
   * a callback from code that is not instrumented.
   * @param handle The method being entered.
   * @return The method's call id.
   */
  long acknowledgeCall(long handle);

  /** @return The context (pc) of the running method; in a handler, raised by the exception's origin. */
  RuntimeLabel getCurrentContext();

  /** @return The label of the running method's receiver. */
  RuntimeLabel getInstanceLabel();

  /**
   * @param index The index of a parameter, {@code this} not counted.
   * @return The label of that argument.
   */
  RuntimeLabel getArgumentLabel(int index);

  /** Ends the running method (no value). */
  void terminateCall();

  /**
   * Ends the running method.
   * @param returnLabel The label of the returned value.
   */
  void terminateCall(RuntimeLabel returnLabel);

  /**
   * The running method throws; its frame stays until a handler unwinds it.
   * @param exceptionLabel The label of the thrown exception.
   */
  void terminateCallWithException(RuntimeLabel exceptionLabel);

  /** @return The label of the value returned by the call just made. */
  RuntimeLabel getReturnLabel();

  /**
   * In a handler: unwinds to the handling method's frame.
   * @param callId The handling method's own call id.
   * @return The label of the caught exception.
   */
  RuntimeLabel catchLabel(long callId);

  /**
   * After a call: unwinds to the calling method's frame and forgets the call.
   * @param callId The calling method's own call id.
   */
  void cleanupCall(long callId);

  /**
   * No-sensitive-upgrade check before assigning a local: {@code pc ⊑ target}.
   * @param target The current label of the target.
   * @param pc The pc.
   */
  void testAssignment(RuntimeLabel target, RuntimeLabel pc);

  /**
   * No-sensitive-upgrade check before assigning an element: {@code pc ⊔ array ⊑ element}.
   * @param arrayLabel The label of the array.
   * @param index The element's index.
   * @param pc The pc.
   */
  void testArrayAssignment(RuntimeLabel arrayLabel, int index, RuntimeLabel pc);

  /**
   * @param arrayLabel The label of the array.
   * @param index The element's index.
   * @return The label of the element read, joined with the array's label.
   */
  RuntimeLabel getLabelAt(RuntimeLabel arrayLabel, int index);

  /**
   * Stores the label of an element written.
   * @param arrayLabel The label of the array.
   * @param index The element's index.
   * @param label The label of the written value.
   */
  void setLabelAt(RuntimeLabel arrayLabel, int index, RuntimeLabel label);

  /**
   * @param arrayLabel The label of the array.
   * @return The label of the array's length.
   */
  RuntimeLabel getArrayLengthLabel(RuntimeLabel arrayLabel);

  /**
   * @param pc The pc of the allocation.
   * @param dimensionLabels The labels of the sizes, outermost first.
   * @param dimensions The sizes, outermost first.
   * @return The label of the new array, with a label per element.
   */
  RuntimeLabel newArrayLabel(RuntimeLabel pc, RuntimeLabel[] dimensionLabels, int[] dimensions);

  /**
   * No-sensitive-upgrade check before assigning a static field: {@code pc ⊑ field}.
   * @param fieldHandle The field.
   * @param pc The pc.
   */
  void testStaticFieldAssignment(long fieldHandle, RuntimeLabel pc);

  /**
   * @param fieldHandle A static field.
   * @return The field's label.
   */
  RuntimeLabel getStaticFieldLabel(long fieldHandle);

  /**
   * @param fieldHandle A static field.
   * @param label The label of the written value.
   */
  void setStaticFieldLabel(long fieldHandle, RuntimeLabel label);

  /**
   * No-sensitive-upgrade check before assigning an instance field: {@code pc ⊔ instance ⊑ field}.
   * @param fieldHandle The field.
   * @param instance The object written to.
   * @param instanceLabel The label of that object.
   * @param pc The pc.
   */
  void testInstanceFieldAssignment(long fieldHandle, Object instance, RuntimeLabel instanceLabel, RuntimeLabel pc);

  /**
   * @param fieldHandle An instance field.
   * @param instance The object read.
   * @param instanceLabel The label of that object.
   * @return The field's label joined with the object's label.
   */
  RuntimeLabel getInstanceFieldLabel(long fieldHandle, Object instance, RuntimeLabel instanceLabel);

  /**
   * @param fieldHandle An instance field.
   * @param instance The object written to.
   * @param label The label of the written value.
   */
  void setInstanceFieldLabel(long fieldHandle, Object instance, RuntimeLabel label);

  /** @return {@code a ⊔ b}. */
  RuntimeLabel computeLeastUpperBound(RuntimeLabel a, RuntimeLabel b);

  /** @return The join of the labels; ⊥ for none. */
  RuntimeLabel computeLeastUpperBound(RuntimeLabel[] labels);

  /** Checks {@code bound ⊑ value} and not {@code value ⊑ bound}. */
  void assertGreaterThan(RuntimeLabel value, RuntimeLabel bound);

  /** Checks {@code bound ⊑ value}. */
  void assertGreaterEqualTo(RuntimeLabel value, RuntimeLabel bound);

  /** Checks {@code value ⊑ bound} and {@code bound ⊑ value}. */
  void assertEqualTo(RuntimeLabel value, RuntimeLabel bound);

  /** Checks {@code value ⊑ bound}. */
  void assertLowerEqualTo(RuntimeLabel value, RuntimeLabel bound);

  /** Checks {@code value ⊑ bound} and not {@code bound ⊑ value}. */
  void assertLowerThan(RuntimeLabel value, RuntimeLabel bound);
}
