/*
 * Builds the Jimple calls that instrumented code makes on the runtime monitor, and is itself the
 * local named mon$ that those calls use as receiver. A static initializer resolves each Monitor
 * method once by reflection and turns it into a Soot method. Each public builder wraps an
 * interface invocation of one of those methods on this local. Nothing is emitted until a result is
 * unwrapped against a writer. Builders that pass several labels or dimensions first have the
 * writer emit statements that fill a fresh array local, so that array exists before the call that
 * reads it. loadMonitor builds only the static call that fetches the instance and assigns nothing
 * itself.
 */
package snitch.instrumentor.values;

import java.util.List;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.values.security.YSecurityLevelSupplier;
import snitch.instrumentor.zwriters.WrappedValue;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.labels.RuntimeLabel;
import snitch.monitor.Monitor;
import snitch.utils.pointers.Pointer;

import soot.SootMethod;
import soot.Type;
import soot.Value;
import soot.jimple.IntConstant;
import soot.jimple.InterfaceInvokeExpr;
import soot.jimple.Jimple;
import soot.jimple.LongConstant;
import soot.jimple.StaticInvokeExpr;

/**
 * A local holding the {@link Monitor} instance; builds the Jimple calls made on it.
 */
public class ZMonitorLocal extends ZSnitchLocal {
    /**
     * Each field is resolved below by its exact parameter list, so overloads such as prepareCall,
     * terminateCall and computeLeastUpperBound land in separate fields by signature.
     */
    private static final SootMethod
        LOAD_MONITOR, // gets monitor instance we want to call methods on.
        CALLER_PREPARE_CALL_STATIC, // when opening calls to static methods
        CALLER_PREPARE_CALL_INSTANCE, // when opening calls to instance methods
        CALLEE_ACKNOWLEDGE_STATIC_INIT_CALL, // when opening static constructors
        CALLEE_ACKNOWLEDGE_CALL, // when the call is registered
        CALLEE_GET_PC, // returns current program counter
        CALLEE_GET_INSTANCE_LABEL, // gets the label of the callee instance
        CALLEE_GET_PARAMETER_LABEL, // gets the label of an argument
        CALLEE_TERMINATE_CALL, // ends a call without a returned value
        CALLEE_TERMINATE_CALL_WITH_VALUE, // ends a call that returns a value
        CALLEE_TERMINATE_CALL_WITH_EXCEPTION, // ends a call with an exception
        CALLER_GET_RETURN_LABEL, // gets latest return label
        CALLER_GET_THROWN_LABEL, // gets the label of the thrown exception
        CALLER_CLEANUP_CALL, // cleans up after a call
        LABELS_TEST_ASSIGNMENT, // test assignments to local variables etc.
        LABELS_ARRAY_TEST, // test array assignments
        LABELS_ARRAY_GET_AT, // get label at index in array
        LABELS_ARRAY_SET_AT, // set label at index in array
        LABELS_ARRAY_LENGTH, // get label of the length of an array
        LABELS_ARRAY_NEW, // label of a new array
        LABELS_STATIC_FIELD_TEST, // test static field assignment
        LABELS_STATIC_FIELD_GET, // get label of a static field
        LABELS_STATIC_FIELD_SET, // set label of a static field
        LABELS_INSTANCE_FIELD_TEST, // test instance field assignment
        LABELS_INSTANCE_FIELD_GET, // get label of an instance field
        LABELS_INSTANCE_FIELD_SET, // set label of an instance field
        COMBINE_LEAST_UPPER_BOUND, // combine labels
        COMBINE_LEAST_UPPER_BOUND_VARARG, // combine labels in an array
        ASSERT_GREATER, // assert main label is greater than the second one
        ASSERT_GREATER_EQUAL, // assert main label is greater or equal than the second one
        ASSERT_EQUAL, // assert main label is equal to the second one
        ASSERT_LOWER_EQUAL, // assert main label is lower or equal than the second one
        ASSERT_LOWER; // assert main label is lower than the second one

    static {
        // Lookup uses exact parameter types, so any mismatch with a Monitor signature fails here
        // when this class is first initialized, before any instrumentation is built.
        try {
            LOAD_MONITOR = Converter.java2SootMethod(Monitor.class.getMethod("getInstance"));
            CALLER_PREPARE_CALL_STATIC = Converter.java2SootMethod(
                Monitor.class.getMethod("prepareCall", long.class, RuntimeLabel[].class, RuntimeLabel.class));
            CALLER_PREPARE_CALL_INSTANCE = Converter.java2SootMethod(
                Monitor.class.getMethod("prepareCall", long.class, RuntimeLabel.class, RuntimeLabel[].class,
                    RuntimeLabel.class));
            CALLEE_ACKNOWLEDGE_STATIC_INIT_CALL = Converter.java2SootMethod(
                Monitor.class.getMethod("acknowledgeStaticInitializerCall", long.class));
            CALLEE_ACKNOWLEDGE_CALL = Converter.java2SootMethod(Monitor.class.getMethod("acknowledgeCall", long.class));
            CALLEE_GET_PC = Converter.java2SootMethod(Monitor.class.getMethod("getCurrentContext"));
            CALLEE_GET_INSTANCE_LABEL = Converter.java2SootMethod(Monitor.class.getMethod("getInstanceLabel"));
            CALLEE_GET_PARAMETER_LABEL = Converter.java2SootMethod(
                Monitor.class.getMethod("getArgumentLabel", int.class));
            CALLEE_TERMINATE_CALL = Converter.java2SootMethod(Monitor.class.getMethod("terminateCall"));
            CALLEE_TERMINATE_CALL_WITH_VALUE = Converter.java2SootMethod(
                Monitor.class.getMethod("terminateCall", RuntimeLabel.class));
            CALLEE_TERMINATE_CALL_WITH_EXCEPTION = Converter.java2SootMethod(
                Monitor.class.getMethod("terminateCallWithException", RuntimeLabel.class));
            CALLER_GET_RETURN_LABEL = Converter.java2SootMethod(Monitor.class.getMethod("getReturnLabel"));
            CALLER_GET_THROWN_LABEL = Converter.java2SootMethod(
                Monitor.class.getMethod("catchLabel", long.class));
            CALLER_CLEANUP_CALL = Converter.java2SootMethod(
                Monitor.class.getMethod("cleanupCall", long.class));
            LABELS_TEST_ASSIGNMENT = Converter.java2SootMethod(
                Monitor.class.getMethod("testAssignment", RuntimeLabel.class, RuntimeLabel.class));
            LABELS_ARRAY_TEST = Converter.java2SootMethod(
                Monitor.class.getMethod("testArrayAssignment", RuntimeLabel.class, int.class, RuntimeLabel.class));
            LABELS_ARRAY_GET_AT = Converter.java2SootMethod(
                Monitor.class.getMethod("getLabelAt", RuntimeLabel.class, int.class));
            LABELS_ARRAY_SET_AT = Converter.java2SootMethod(
                Monitor.class.getMethod("setLabelAt", RuntimeLabel.class, int.class, RuntimeLabel.class));
            LABELS_ARRAY_LENGTH = Converter.java2SootMethod(
                Monitor.class.getMethod("getArrayLengthLabel", RuntimeLabel.class));
            LABELS_ARRAY_NEW = Converter.java2SootMethod(
                Monitor.class.getMethod("newArrayLabel", RuntimeLabel.class, RuntimeLabel[].class, int[].class));
            LABELS_STATIC_FIELD_TEST = Converter.java2SootMethod(
                Monitor.class.getMethod("testStaticFieldAssignment", long.class, RuntimeLabel.class));
            LABELS_STATIC_FIELD_GET = Converter.java2SootMethod(
                Monitor.class.getMethod("getStaticFieldLabel", long.class));
            LABELS_STATIC_FIELD_SET = Converter.java2SootMethod(
                Monitor.class.getMethod("setStaticFieldLabel", long.class, RuntimeLabel.class));
            LABELS_INSTANCE_FIELD_TEST = Converter.java2SootMethod(Monitor.class.getMethod("testInstanceFieldAssignment",
                long.class, Object.class, RuntimeLabel.class, RuntimeLabel.class));
            LABELS_INSTANCE_FIELD_GET = Converter.java2SootMethod(
                Monitor.class.getMethod("getInstanceFieldLabel", long.class, Object.class,
                    RuntimeLabel.class));
            LABELS_INSTANCE_FIELD_SET = Converter.java2SootMethod(
                Monitor.class.getMethod("setInstanceFieldLabel", long.class, Object.class,
                    RuntimeLabel.class));
            COMBINE_LEAST_UPPER_BOUND = Converter.java2SootMethod(
                Monitor.class.getMethod("computeLeastUpperBound", RuntimeLabel.class, RuntimeLabel.class));
            COMBINE_LEAST_UPPER_BOUND_VARARG = Converter.java2SootMethod(
                Monitor.class.getMethod("computeLeastUpperBound", RuntimeLabel[].class));
            ASSERT_GREATER = Converter.java2SootMethod(
                Monitor.class.getMethod("assertGreaterThan", RuntimeLabel.class,
                    RuntimeLabel.class));
            ASSERT_GREATER_EQUAL = Converter.java2SootMethod(
                Monitor.class.getMethod("assertGreaterEqualTo", RuntimeLabel.class,
                    RuntimeLabel.class));
            ASSERT_EQUAL = Converter.java2SootMethod(Monitor.class.getMethod("assertEqualTo", RuntimeLabel.class,
                RuntimeLabel.class));
            ASSERT_LOWER_EQUAL = Converter.java2SootMethod(
                Monitor.class.getMethod("assertLowerEqualTo", RuntimeLabel.class,
                    RuntimeLabel.class));
            ASSERT_LOWER = Converter.java2SootMethod(Monitor.class.getMethod("assertLowerThan", RuntimeLabel.class,
                RuntimeLabel.class));
        } catch (NoSuchMethodException e) {
            // Wrapping the checked exception lets it leave the static initializer; the JVM then
            // raises ExceptionInInitializerError and the class stays unusable.
            throw new RuntimeException(e);
        }
    }

    /**
     * The name mon$ is fixed, so every instance carries the same local name; the type is the Soot
     * type of Monitor.
     */
    public ZMonitorLocal() {
        super("mon$", Converter.java2SootType(Monitor.class));
    }

    /**
     * Wraps an expression that is already built: unwrap ignores the writer, emits no statements
     * and returns the captured value on every call.
     */
    private <T extends Value> WrappedValue<T> simpleCall(T value) {
        return new WrappedValue<>() {
            @Override
            public <W extends WriterTemplate<W, R>, R> T unwrap(W writer) {
                return value;
            }
        };
    }

    /**
     * Same as simpleCall but typed as a YSecurityLevelSupplier, so the call can serve as a label
     * source; used by each label-returning builder that needs no preparatory statements.
     */
    private YSecurityLevelSupplier simpleLabelReturningCall(InterfaceInvokeExpr value) {
        return new YSecurityLevelSupplier() {
            @Override
            public <W extends WriterTemplate<W, R>, R> InterfaceInvokeExpr unwrap(W writer) {
                return value;
            }
        };
    }

    /**
     * The only builder that uses a static call and not this local as receiver, since it produces
     * the monitor instance rather than calling on it.
     */
    public WrappedValue<StaticInvokeExpr> loadMonitor() {
        return simpleCall(Jimple.v().newStaticInvokeExpr(LOAD_MONITOR.makeRef()));
    }

    /**
     * Widens List<T> to List<Value> by an identity map so label lists can be passed to
     * prepareValueArray; Stream.toList gives an unmodifiable list.
     */
    private <T extends Value> List<Value> toValueList(List<T> list) {
        return list.stream().<Value>map(elem -> elem).toList();
    }

    /**
     * Suffix for generated array locals, read and incremented each time a prepareValueArray result
     * is unwrapped; it is per instance, so names such as lbl_arr0$ and lbl_arr1$ are distinct only
     * among arrays built by the same ZMonitorLocal.
     */
    private long generatedLocalCounter = 0L;

    /**
     * Emits code that allocates an elementType array sized to values, stores each value in list
     * order and returns the new local. The counter is read at unwrap time, not when this method is
     * called.
     */
    private WrappedValue<ZControlLocal> prepareValueArray(List<Value> values, Type elementType) {
        return new WrappedValue<>() {
            @Override
            public <W extends WriterTemplate<W, R>, R> ZControlLocal unwrap(W writer) {
                // With the counter at 0 and RuntimeLabel elements, this yields a local lbl_arr0$
                // of type RuntimeLabel[] and leaves the counter at 1.
                ZControlLocal arrayLocal = new ZControlLocal("lbl_arr" + generatedLocalCounter++ + "$",
                    elementType.getArrayType());
                // The local is registered with the writer before the allocation that assigns it,
                // and the array size is a constant taken from values.size(). For labels a and b
                // the output is lbl_arr0$ = new RuntimeLabel[2]; lbl_arr0$[0] = a; lbl_arr0$[1] =
                // b.
                writer.var(arrayLocal).$(
                    JimpleStatements.Assignment(arrayLocal,
                        JimpleExpressions.NewArray(elementType, SootConstant.Int(values.size()))));
                // Indices run from 0 to size minus 1 in list order, so the monitor sees values in
                // the order given; an empty list yields a zero-length array and no stores.
                int index = 0;
                for (Value value : values)
                    writer.$(JimpleStatements.Assignment(
                        JimpleExpressions.ArrayElement(arrayLocal, SootConstant.Int(index++)), value));
                return arrayLocal;
            }
        };
    }

    /**
     * Opens a call to a static method: the argument labels go into a fresh RuntimeLabel array, and
     * prepareCall receives the handle, that array and the pc label, matching its long,
     * RuntimeLabel[], RuntimeLabel overload.
     */
    public WrappedValue<InterfaceInvokeExpr> staticCallPrepare(LongConstant handle,
        List<YSecurityLabel> argumentLabels, YSecurityLabel pc) {
        return new WrappedValue<>() {
            @Override
            public <W extends WriterTemplate<W, R>, R> InterfaceInvokeExpr unwrap(W writer) {
                // The pointer is read only after writer.$ has emitted the array-building
                // statements, so the call's array argument names an array that is already filled.
                Pointer<ZControlLocal> labelArrayLocalPointer = new Pointer<>();
                writer.$(prepareValueArray(
                    toValueList(argumentLabels),
                    Converter.java2SootType(RuntimeLabel.class)
                ).unwrap(labelArrayLocalPointer));
                return Jimple.v()
                    .newInterfaceInvokeExpr(ZMonitorLocal.this, CALLER_PREPARE_CALL_STATIC.makeRef(), handle,
                        labelArrayLocalPointer.getValue(), pc);
            }
        };
    }

    /**
     * Like staticCallPrepare, but the instance label sits between the handle and the argument
     * array, matching the four-parameter prepareCall overload, so the receiver's label stays
     * separate from the argument labels.
     */
    public WrappedValue<InterfaceInvokeExpr> instanceCallPrepare(LongConstant handle, YSecurityLabel instanceLabel,
        List<YSecurityLabel> argumentLabels, YSecurityLabel pc) {
        return new WrappedValue<>() {
            @Override
            public <W extends WriterTemplate<W, R>, R> InterfaceInvokeExpr unwrap(W writer) {
                Pointer<ZControlLocal> labelArrayLocalPointer = new Pointer<>();
                writer.$(prepareValueArray(
                    toValueList(argumentLabels),
                    Converter.java2SootType(RuntimeLabel.class)
                ).unwrap(labelArrayLocalPointer));
                return Jimple.v()
                    .newInterfaceInvokeExpr(ZMonitorLocal.this, CALLER_PREPARE_CALL_INSTANCE.makeRef(), handle,
                        instanceLabel, labelArrayLocalPointer.getValue(), pc);
            }
        };
    }

    /**
     * Both acknowledge builders take only the handle constant and differ only in the Monitor
     * method they invoke.
     */
    public WrappedValue<InterfaceInvokeExpr> acknowledgeStaticInitializerCall(LongConstant handle) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLEE_ACKNOWLEDGE_STATIC_INIT_CALL.makeRef(), handle));
    }

    public WrappedValue<InterfaceInvokeExpr> acknowledgeCall(LongConstant handle) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, CALLEE_ACKNOWLEDGE_CALL.makeRef(), handle));
    }

    public YSecurityLevelSupplier getPc() {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLEE_GET_PC.makeRef()));
    }

    public YSecurityLevelSupplier getCalleeLabel() {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLEE_GET_INSTANCE_LABEL.makeRef()));
    }

    /**
     * The index is an int constant, so the parameter position must be known at instrumentation
     * time; it fills the int parameter of getArgumentLabel.
     */
    public YSecurityLevelSupplier getParameterLabel(IntConstant index) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLEE_GET_PARAMETER_LABEL.makeRef(), index));
    }

    /**
     * The three terminate builders cover ending with no value, with a returned value's label or
     * with an exception's label; the latter two pass that label as their only argument.
     */
    public WrappedValue<InterfaceInvokeExpr> terminateCall() {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, CALLEE_TERMINATE_CALL.makeRef()));
    }

    public WrappedValue<InterfaceInvokeExpr> terminateCallWithValue(YSecurityLabel label) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLEE_TERMINATE_CALL_WITH_VALUE.makeRef(), label));
    }

    public WrappedValue<InterfaceInvokeExpr> terminateCallWithException(YSecurityLabel label) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLEE_TERMINATE_CALL_WITH_EXCEPTION.makeRef(), label));
    }

    public YSecurityLevelSupplier getReturnedLabel() {
        return simpleLabelReturningCall(Jimple.v().newInterfaceInvokeExpr(this, CALLER_GET_RETURN_LABEL.makeRef()));
    }

    /**
     * callId is a local, not a constant, so its value is read at run time; catchLabel and
     * cleanupCall both take it as their long argument.
     */
    public YSecurityLevelSupplier getThrownLabel(ZControlLocal callId) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, CALLER_GET_THROWN_LABEL.makeRef(), callId));
    }

    public WrappedValue<InterfaceInvokeExpr> cleanupMethodCall(ZControlLocal callId) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, CALLER_CLEANUP_CALL.makeRef(), callId));
    }

    public WrappedValue<InterfaceInvokeExpr> testAssignment(YSecurityLabel label, YSecurityLabel pc) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_TEST_ASSIGNMENT.makeRef(), label, pc));
    }

    /**
     * The index is any Value, so a run-time index local works as well as a constant; the same
     * holds for the get and set element builders below.
     */
    public WrappedValue<InterfaceInvokeExpr> arrayTestAssignment(YSecurityLabel arrayLabel, Value index,
        YSecurityLabel pc) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_ARRAY_TEST.makeRef(), arrayLabel, index, pc));
    }

    public YSecurityLevelSupplier arrayGetElementLabel(YSecurityLabel arrayLabel, Value index) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_ARRAY_GET_AT.makeRef(), arrayLabel, index));
    }

    public WrappedValue<InterfaceInvokeExpr> arraySetElementLabel(YSecurityLabel arrayLabel, Value index,
        YSecurityLabel label) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_ARRAY_SET_AT.makeRef(), arrayLabel, index, label));
    }

    public YSecurityLevelSupplier arrayLengthLabel(YSecurityLabel arrayLabel) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_ARRAY_LENGTH.makeRef(), arrayLabel));
    }

    /**
     * Builds two arrays before the call, one of int dimension values and one of their labels.
     * Arguments go as pc, label array, then dimension array, so the dimensions come last even
     * though their array is built first.
     */
    public YSecurityLevelSupplier newArrayLabel(YSecurityLabel pc, List<Value> dimensions,
        List<YSecurityLabel> dimensionLabels) {
        return new YSecurityLevelSupplier() {
            @Override
            public <W extends WriterTemplate<W, R>, R> InterfaceInvokeExpr unwrap(W writer) {
                Pointer<ZControlLocal> dimensionsArrayPointer = new Pointer<>();
                Pointer<ZControlLocal> dimensionsLabelsArrayPointer = new Pointer<>();
                // The dimensions array is emitted first, so with the counter at 0 it becomes
                // lbl_arr0$ of type int[] and the label array becomes lbl_arr1$; dimensions are
                // already Values and need no toValueList.
                writer.$(prepareValueArray(dimensions, Converter.java2SootType(int.class)).unwrap(
                    dimensionsArrayPointer)).$(prepareValueArray(toValueList(dimensionLabels),
                    Converter.java2SootType(RuntimeLabel.class)).unwrap(dimensionsLabelsArrayPointer));
                return Jimple.v()
                    .newInterfaceInvokeExpr(ZMonitorLocal.this, LABELS_ARRAY_NEW.makeRef(), pc,
                        dimensionsLabelsArrayPointer.getValue(), dimensionsArrayPointer.getValue());
            }
        };
    }

    /**
     * Static-field builders identify the field by a long handle alone; the instance-field builders
     * below also pass the object as an Object argument and the object's label.
     */
    public WrappedValue<InterfaceInvokeExpr> staticFieldTestAssignment(LongConstant handle,
        YSecurityLabel pc) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_STATIC_FIELD_TEST.makeRef(), handle, pc));
    }

    public YSecurityLevelSupplier staticFieldGetLabel(LongConstant handle) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_STATIC_FIELD_GET.makeRef(), handle));
    }

    public WrappedValue<InterfaceInvokeExpr> staticFieldSetLabel(LongConstant handle, YSecurityLabel label) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_STATIC_FIELD_SET.makeRef(), handle, label));
    }

    /**
     * The order handle, instance, instanceLabel, pc matches testInstanceFieldAssignment(long,
     * Object, RuntimeLabel, RuntimeLabel).
     */
    public WrappedValue<InterfaceInvokeExpr> instanceFieldTestAssignment(
        LongConstant handle,
        Value instance,
        YSecurityLabel instanceLabel,
        YSecurityLabel pc) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_INSTANCE_FIELD_TEST.makeRef(), handle, instance,
                instanceLabel, pc));
    }

    public YSecurityLevelSupplier instanceFieldGetLabel(
        LongConstant handle,
        Value instance,
        YSecurityLabel instanceLabel) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_INSTANCE_FIELD_GET.makeRef(), handle, instance,
                instanceLabel));
    }

    public WrappedValue<InterfaceInvokeExpr> instanceFieldSetLabel(LongConstant handle,
        Value instance,
        YSecurityLabel label) {
        return simpleCall(
            Jimple.v().newInterfaceInvokeExpr(this, LABELS_INSTANCE_FIELD_SET.makeRef(), handle, instance, label));
    }

    /**
     * The two-label form is one call with no extra statements; the list form below packs its
     * labels into an array first.
     */
    public YSecurityLevelSupplier leastUpperBound(YSecurityLabel lbl0, YSecurityLabel lbl1) {
        return simpleLabelReturningCall(
            Jimple.v().newInterfaceInvokeExpr(this, COMBINE_LEAST_UPPER_BOUND.makeRef(), lbl0, lbl1));
    }

    /**
     * Accepts any number of labels, including none, and calls the array overload of
     * computeLeastUpperBound; for two labels the writer emits an allocation and two stores before
     * the call.
     */
    public YSecurityLevelSupplier leastUpperBound(List<YSecurityLabel> labels) {
        return new YSecurityLevelSupplier() {
            @Override
            public <W extends WriterTemplate<W, R>, R> InterfaceInvokeExpr unwrap(W writer) {
                Pointer<ZControlLocal> labelArrayLocalPointer = new Pointer<>();
                writer.$(prepareValueArray(
                    toValueList(labels),
                    Converter.java2SootType(RuntimeLabel.class)
                ).unwrap(labelArrayLocalPointer));
                return Jimple.v()
                    .newInterfaceInvokeExpr(ZMonitorLocal.this, COMBINE_LEAST_UPPER_BOUND_VARARG.makeRef(),
                        labelArrayLocalPointer.getValue());
            }
        };
    }

    /**
     * In every assert method the first argument is the main label and the second is the one it is
     * compared with.
     */
    public WrappedValue<InterfaceInvokeExpr> assertGreaterThan(YSecurityLabel greater, YSecurityLabel lesser) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, ASSERT_GREATER.makeRef(), greater, lesser));
    }

    public WrappedValue<InterfaceInvokeExpr> assertGreaterOrEqualTo(YSecurityLabel greater, YSecurityLabel lesser) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, ASSERT_GREATER_EQUAL.makeRef(), greater, lesser));
    }

    public WrappedValue<InterfaceInvokeExpr> assertEqualTo(YSecurityLabel label0, YSecurityLabel label1) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, ASSERT_EQUAL.makeRef(), label0, label1));
    }

    /**
     * The lower forms pass the lesser label first, so here the main label is the lower one, the
     * reverse of the greater forms.
     */
    public WrappedValue<InterfaceInvokeExpr> assertLowerOrEqualTo(YSecurityLabel lesser, YSecurityLabel greater) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, ASSERT_LOWER_EQUAL.makeRef(), lesser, greater));
    }

    public WrappedValue<InterfaceInvokeExpr> assertLowerThan(YSecurityLabel lesser, YSecurityLabel greater) {
        return simpleCall(Jimple.v().newInterfaceInvokeExpr(this, ASSERT_LOWER.makeRef(), lesser, greater));
    }
}
