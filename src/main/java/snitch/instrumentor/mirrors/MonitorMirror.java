/*
 * Builds Soot-level descriptions of calls to the runtime Monitor, so that instrumentation can
 * write them into Jimple bodies. A static block looks up Monitor methods by reflection and turns
 * them into SootMethod handles once, when the class loads. Each public method wraps one handle and
 * its arguments in a Call whose receiver is the local held in `local`. load() yields a writing
 * step that assigns Monitor.getInstance() to that local, so it has to be written before any
 * emitted Call reads the local. newArrayLabel and both prepareCall overloads take lists, and their
 * Calls override prepare() to declare and fill a fresh array local that is then passed as an
 * argument.
 */
package snitch.instrumentor.mirrors;

import static snitch.instrumentor.utils.utils.JimpleExpressions.ArrayElement;
import static snitch.instrumentor.utils.utils.JimpleExpressions.InvokeStatic;
import static snitch.instrumentor.utils.utils.JimpleExpressions.NewArray;
import static snitch.instrumentor.utils.utils.JimpleStatements.Assignment;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import snitch.instrumentor.rewriters.dynamic.expressions.LocalNameGenerator;
import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.Call;
import snitch.instrumentor.values.InstrumentedLocal;
import snitch.instrumentor.values.SecurityValue;
import snitch.instrumentor.values.SnitchLocal;
import snitch.instrumentor.values.ZControlLocal;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;
import snitch.labels.RuntimeLabel;
import snitch.monitor.Monitor;
import snitch.monitor.language.Expression;

import soot.SootMethod;
import soot.Type;
import soot.Value;

public class MonitorMirror {
    
    /**
     * These generators are static, so every MonitorMirror instance shares them; they name the
     * temporary array locals created in newArrayLabel and in both prepareCall overloads.
     */
    private static final LocalNameGenerator sizeLabelsNameGen = new LocalNameGenerator("labels$sizesArray");
    private static final LocalNameGenerator sizeValuesNameGen = new LocalNameGenerator("sizesArray");
    private static final LocalNameGenerator argumentArrayNameGen = new LocalNameGenerator("argLbls");
    /**
     * Name given to the local that holds the Monitor instance returned by Monitor.getInstance().
     */
    private static final String MONITOR_VAR_NAME = "snitch$Monitor";
    
    /**
     * Soot handles for Monitor methods, resolved once in the static block below and reused by
     * every Call this class builds.
     */
    private static final SootMethod GET_MONITOR_INSTANCE;
    private static final SootMethod LUB, GLB, IS_G, IS_GEQ, IS_EQ, IS_LEQ, IS_L, IS_I, EVALUATE;
    private static final SootMethod NEW_ARRAY_LBL;
    private static final SootMethod ARRAY_CONTAINER_LBL, ARRAY_LENGTH_LBL, ARRAY_GET_LBL_AT, ARRAY_SET_LBL_AT;
    private static final SootMethod START_CTX, GET_CTX, END_CTX;
    private static final SootMethod GET_INSTANCE_FIELD_LABEL, SET_INSTANCE_FIELD_LABEL, GET_STATIC_FIELD_LABEL, SET_STATIC_FIELD_LABEL;
    private static final SootMethod ACKNOWLEDGE, ACKNOWLEDGE_STATIC_INITIALIZER, GET_ARGUMENT_LBL, GET_INSTANCE_LBL, THROW_LBL, SET_RETURN_LBL, TERMINATE_CALL;
    private static final SootMethod PREPARE_STATIC_CALL, PREPARE_INSTANCE_CALL, CATCH_LBL;
    private static final SootMethod GET_RETURN_LBL, CLEANUP_CALL;
    private static final SootMethod ASSERT_G, ASSERT_G_CTX, ASSERT_GEQ, ASSERT_GEQ_CTX, ASSERT_EQ, ASSERT_EQ_CTX, ASSERT_LEQ, ASSERT_LEQ_CTX, ASSERT_L, ASSERT_L_CTX, ASSERT_I, ASSERT_I_CTX, LUB_CTXT, GLB_CTXT;
    private static final SootMethod TEST_ASSIGNMENT, TEST_ARRAY_ASSIGNMENT, TEST_STATIC_FIELD_ASSIGNMENT, TEST_INSTANCE_FIELD_ASSIGNMENT;
    
    static {
        // getMethod needs the exact parameter types of the Monitor method, for example long rather
        // than Long and RuntimeLabel[] for arrays. If any lookup fails, the whole class fails to
        // initialise, because the exception is rethrown as an Error.
        try {
            Class<Monitor> monitorClass = Monitor.class;
            GET_MONITOR_INSTANCE = Converter.java2SootMethod(monitorClass.getMethod("getInstance"));
            LUB = Converter.java2SootMethod(monitorClass.getMethod("computeLeastUpperBound", RuntimeLabel.class, RuntimeLabel.class));
            GLB = Converter.java2SootMethod(monitorClass.getMethod("computeGreatestLowerBound", RuntimeLabel.class, RuntimeLabel.class));
            IS_G = Converter.java2SootMethod(monitorClass.getMethod("isGreaterThan", RuntimeLabel.class, RuntimeLabel.class));
            IS_GEQ = Converter.java2SootMethod(monitorClass.getMethod("isGreaterOrEqualTo", RuntimeLabel.class, RuntimeLabel.class));
            IS_EQ = Converter.java2SootMethod(monitorClass.getMethod("isEqualTo", RuntimeLabel.class, RuntimeLabel.class));
            IS_LEQ = Converter.java2SootMethod(monitorClass.getMethod("isLowerOrEqualTo", RuntimeLabel.class, RuntimeLabel.class));
            IS_L = Converter.java2SootMethod(monitorClass.getMethod("isLowerThan", RuntimeLabel.class, RuntimeLabel.class));
            IS_I = Converter.java2SootMethod(monitorClass.getMethod("isIncomparable", RuntimeLabel.class, RuntimeLabel.class));
            EVALUATE = Converter.java2SootMethod(monitorClass.getMethod("evaluate", Expression.class));
            NEW_ARRAY_LBL = Converter.java2SootMethod(monitorClass.getMethod("newArrayLabel", RuntimeLabel.class, RuntimeLabel[].class, int[].class));
            ARRAY_CONTAINER_LBL = Converter.java2SootMethod(monitorClass.getMethod("getArrayContainerLabel", RuntimeLabel.class));
            ARRAY_LENGTH_LBL = Converter.java2SootMethod(monitorClass.getMethod("getArrayLengthLabel", RuntimeLabel.class));
            ARRAY_GET_LBL_AT = Converter.java2SootMethod(monitorClass.getMethod("getLabelAt", RuntimeLabel.class, int.class));
            ARRAY_SET_LBL_AT = Converter.java2SootMethod(monitorClass.getMethod("setLabelAt", RuntimeLabel.class, int.class, RuntimeLabel.class));
            START_CTX = Converter.java2SootMethod(monitorClass.getMethod("startNewContext", RuntimeLabel.class));
            GET_CTX = Converter.java2SootMethod(monitorClass.getMethod("getCurrentContext"));
            END_CTX = Converter.java2SootMethod(monitorClass.getMethod("terminateCurrentContext"));
            GET_INSTANCE_FIELD_LABEL = Converter.java2SootMethod(monitorClass.getMethod("getInstanceFieldLabel", long.class, Object.class, RuntimeLabel.class));
            SET_INSTANCE_FIELD_LABEL = Converter.java2SootMethod(monitorClass.getMethod("setInstanceFieldLabel", long.class, Object.class, RuntimeLabel.class));
            GET_STATIC_FIELD_LABEL = Converter.java2SootMethod(monitorClass.getMethod("getStaticFieldLabel", long.class));
            SET_STATIC_FIELD_LABEL = Converter.java2SootMethod(monitorClass.getMethod("setStaticFieldLabel", long.class, RuntimeLabel.class));
            ACKNOWLEDGE = Converter.java2SootMethod(monitorClass.getMethod("acknowledgeCall", long.class));
            ACKNOWLEDGE_STATIC_INITIALIZER = Converter.java2SootMethod(monitorClass.getMethod("acknowledgeStaticInitializerCall", Class.class, Map.class, long.class));
            GET_ARGUMENT_LBL = Converter.java2SootMethod(monitorClass.getMethod("getArgumentLabel", int.class));
            GET_INSTANCE_LBL = Converter.java2SootMethod(monitorClass.getMethod("getInstanceLabel"));
            THROW_LBL = Converter.java2SootMethod(monitorClass.getMethod("terminateCallWithException", RuntimeLabel.class));
            // terminateCall is overloaded: this handle takes the return label and the next one
            // takes no argument, so the parameter list alone picks the overload.
            SET_RETURN_LBL = Converter.java2SootMethod(monitorClass.getMethod("terminateCall", RuntimeLabel.class));
            TERMINATE_CALL = Converter.java2SootMethod(monitorClass.getMethod("terminateCall"));
            // The two prepareCall overloads differ only by the extra RuntimeLabel for the receiver
            // instance in the second one; the static variant omits it.
            PREPARE_STATIC_CALL = Converter.java2SootMethod(monitorClass.getMethod("prepareCall", long.class, RuntimeLabel[].class, RuntimeLabel.class));
            PREPARE_INSTANCE_CALL = Converter.java2SootMethod(monitorClass.getMethod("prepareCall", long.class, RuntimeLabel.class, RuntimeLabel[].class, RuntimeLabel.class));
            CATCH_LBL = Converter.java2SootMethod(monitorClass.getMethod("catchLabel", long.class));
            GET_RETURN_LBL = Converter.java2SootMethod(monitorClass.getMethod("getReturnLabel"));
            CLEANUP_CALL = Converter.java2SootMethod(monitorClass.getMethod("cleanupCall", long.class));
            ASSERT_G = Converter.java2SootMethod(monitorClass.getMethod("assertGreaterThan", RuntimeLabel.class, RuntimeLabel.class));
            ASSERT_G_CTX = Converter.java2SootMethod(monitorClass.getMethod("assertGreaterThanContext", RuntimeLabel.class));
            ASSERT_GEQ = Converter.java2SootMethod(monitorClass.getMethod("assertGreaterEqualTo", RuntimeLabel.class, RuntimeLabel.class));
            ASSERT_GEQ_CTX = Converter.java2SootMethod(monitorClass.getMethod("assertGreaterEqualToContext", RuntimeLabel.class));
            ASSERT_EQ = Converter.java2SootMethod(monitorClass.getMethod("assertEqualTo", RuntimeLabel.class, RuntimeLabel.class));
            ASSERT_EQ_CTX = Converter.java2SootMethod(monitorClass.getMethod("assertEqualToContext", RuntimeLabel.class));
            ASSERT_LEQ = Converter.java2SootMethod(monitorClass.getMethod("assertLowerEqualTo", RuntimeLabel.class, RuntimeLabel.class));
            ASSERT_LEQ_CTX = Converter.java2SootMethod(monitorClass.getMethod("assertLowerEqualToContext", RuntimeLabel.class));
            ASSERT_L = Converter.java2SootMethod(monitorClass.getMethod("assertLowerThan", RuntimeLabel.class, RuntimeLabel.class));
            ASSERT_L_CTX = Converter.java2SootMethod(monitorClass.getMethod("assertLowerThanContext", RuntimeLabel.class));
            ASSERT_I = Converter.java2SootMethod(monitorClass.getMethod("assertIncomparableTo", RuntimeLabel.class, RuntimeLabel.class));
            ASSERT_I_CTX = Converter.java2SootMethod(monitorClass.getMethod("assertIncomparableToContext", RuntimeLabel.class));
            LUB_CTXT = Converter.java2SootMethod(monitorClass.getMethod("computeContextLeastUpperBound", RuntimeLabel.class));
            GLB_CTXT = Converter.java2SootMethod(monitorClass.getMethod("computeContextGreatestLowerBound", RuntimeLabel.class));
            TEST_ASSIGNMENT = Converter.java2SootMethod(monitorClass.getMethod("testAssignment", RuntimeLabel.class));
            TEST_ARRAY_ASSIGNMENT = Converter.java2SootMethod(monitorClass.getMethod("testArrayAssignment", RuntimeLabel.class, int.class));
            TEST_STATIC_FIELD_ASSIGNMENT = Converter.java2SootMethod(monitorClass.getMethod("testStaticFieldAssignment", long.class));
            TEST_INSTANCE_FIELD_ASSIGNMENT = Converter.java2SootMethod(monitorClass.getMethod("testInstanceFieldAssignment", long.class, Object.class, RuntimeLabel.class));
        } catch (NoSuchMethodException e) {
            // A missing Monitor method is a build-time mismatch between instrumentor and runtime,
            // so it becomes an unchecked Error rather than something callers are expected to
            // handle.
            throw new Error(e);
        }
    }
    
    /**
     * Receiver of every Call this instance builds; it only holds the Monitor once the statement
     * from load() has been written ahead of those Calls.
     */
    private final SnitchLocal local = new SnitchLocal(MONITOR_VAR_NAME, Monitor.class);
    
    public SnitchLocal getLocal() {
        return local;
    }
    
    /**
     * Returns a step rather than writing directly, so the caller decides where in the body the
     * assignment of Monitor.getInstance() to the local lands.
     */
    public <W extends WriterTemplate<W, R>, R> Writing<W, W> load() {
        return w -> w.$(Assignment(getLocal(), InvokeStatic(GET_MONITOR_INSTANCE)));
    }
    
    /**
     * Declares `local` on the writer, assigns it a new array of `length` elements, then stores the
     * iterator's values at indexes 0, 1, 2 and so on in iteration order. For example, length 2
     * with values a and b writes arr = new T[2]; arr[0] = a; arr[1] = b. Callers pass a length
     * equal to the number of values, so every slot is filled exactly once; an empty iterator
     * leaves a zero-length array with no stores.
     */
    private void initializeArray(WriterTemplate<?, ?> w, ZControlLocal local, int length, Type elementType, Iterator<? extends Value> elementIterator) {
        w.var(local).$(Assignment(local, NewArray(elementType, SootConstant.Int(length))));
        int i = 0;
        while (elementIterator.hasNext()) {
            w.$(Assignment(ArrayElement(local, SootConstant.Int(i++)), elementIterator.next()));
        }
    }
    
    /**
     * Wraps the least-upper-bound handle with both labels as a Call on the monitor local; the
     * label order passes through unchanged, as in each two-label comparison below.
     */
    public Call computeLeastUpperBound(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), LUB, label0, label1);
    }
    
    public Call computeGreatestLowerBound(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), GLB, label0, label1);
    }
    
    public Call isGreaterThan(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), IS_G, label0, label1);
    }
    
    public Call isGreaterOrEqualTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), IS_GEQ, label0, label1);
    }
    
    public Call isEqualTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), IS_EQ, label0, label1);
    }
    
    public Call isLowerOrEqualTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), IS_LEQ, label0, label1);
    }
    
    public Call isLowerThan(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), IS_L, label0, label1);
    }
    
    public Call isIncomparable(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), IS_I, label0, label1);
    }
    
    /**
     * The argument is a local expected to hold a monitor Expression, matching the single
     * Expression parameter of Monitor.evaluate.
     */
    public Call evaluate(InstrumentedLocal expression) {
        return new Call(getLocal(), EVALUATE, expression);
    }
    
    /**
     * Returns the shared size when both lists have the same number of entries; otherwise it throws
     * IllegalArgumentException without a message. For example, sizes 2 and 2 return 2, sizes 2 and
     * 3 throw, and two empty lists return 0.
     */
    private int assertMatchingLengths(List<?> list0, List<?> list1) {
        if (list0.size() != list1.size())
            throw new IllegalArgumentException();
        return list0.size();
    }
    
    /**
     * Builds the Call for a possibly multi-dimensional array allocation: one size value and one
     * size label per dimension. The length check runs here, so a mismatch fails while the Call is
     * being built, before any local is created. The Call's arguments are the two array locals, not
     * the lists; prepare() fills those locals from the lists.
     */
    public Call newArrayLabel(SecurityValue containerLabel, List<SecurityValue> sizeLabels, List<Value> sizeValues) {
        final int length = assertMatchingLengths(sizeLabels, sizeValues);
        final Type labelType = Converter.java2SootType(RuntimeLabel.class);
        final Type valueType = Converter.java2SootType(int.class);
        // The sizes go into an int[] local and the labels into a RuntimeLabel[] local, matching
        // the int[] and RuntimeLabel[] parameters of Monitor.newArrayLabel.
        final ZControlLocal sizeValuesArray = new ZControlLocal(sizeValuesNameGen.newName(), valueType.getArrayType());
        final ZControlLocal sizeLabelsArray = new ZControlLocal(sizeLabelsNameGen.newName(), labelType.getArrayType());
        // Anonymous subclass of Call, so prepare() can emit the array set-up that the argument
        // locals need.
        return new Call(getLocal(), NEW_ARRAY_LBL, containerLabel, sizeLabelsArray, sizeValuesArray) {
            public <W extends WriterTemplate<W, R>, R> Writing<W, W> prepare() {
                return w -> {
                    // Sizes are written before labels. The lists are captured and iterated only
                    // when this step runs, while `length` was fixed when the Call was built, so
                    // the lists should not change size in between. Example: sizes [n, m] write
                    // sizesArray = new int[2]; sizesArray[0] = n; sizesArray[1] = m, and then the
                    // label array follows the same pattern.
                    initializeArray(w, sizeValuesArray, length, valueType, sizeValues.iterator());
                    initializeArray(w, sizeLabelsArray, length, labelType, sizeLabels.iterator());
                    return w;
                };
            }
        };
    }
    
    public Call getArrayContainerLabel(SecurityValue arrayLabel) {
        return new Call(getLocal(), ARRAY_CONTAINER_LBL, arrayLabel);
    }
    
    public Call getArrayLengthLabel(SecurityValue arrayLabel) {
        return new Call(getLocal(), ARRAY_LENGTH_LBL, arrayLabel);
    }
    
    /**
     * The index is a plain int Value from the instrumented code, not a label; it selects which
     * element label to read, and in arraySetLabelAt which one to overwrite.
     */
    public Call arrayGetLabelAt(SecurityValue arrayLabel, Value index) {
        return new Call(getLocal(), ARRAY_GET_LBL_AT, arrayLabel, index);
    }
    
    public Call arraySetLabelAt(SecurityValue arrayLabel, Value index, SecurityValue label) {
        return new Call(getLocal(), ARRAY_SET_LBL_AT, arrayLabel, index, label);
    }
    
    /**
     * Context calls: startNewContext passes a label, while getCurrentContext and
     * terminateCurrentContext take no arguments beyond the monitor receiver.
     */
    public Call startNewContext(SecurityValue label) {
        return new Call(getLocal(), START_CTX, label);
    }
    
    public Call getCurrentContext() {
        return new Call(getLocal(), GET_CTX);
    }
    
    public Call terminateCurrentContext() {
        return new Call(getLocal(), END_CTX);
    }
    
    /**
     * The handle is bound to the long parameter of Monitor.getInstanceFieldLabel, and the instance
     * object is passed as well, so the label lookup is per object and not per field alone.
     */
    public Call getInstanceFieldLabel(Value handle, Value instance, SecurityValue instanceLabel) {
        return new Call(getLocal(), GET_INSTANCE_FIELD_LABEL, handle, instance, instanceLabel);
    }
    
    public Call setInstanceFieldLabel(Value handle, Value instance, SecurityValue newLabel) {
        return new Call(getLocal(), SET_INSTANCE_FIELD_LABEL, handle, instance, newLabel);
    }
    
    /**
     * Static field labels need only the long handle, since no instance is involved.
     */
    public Call getStaticFieldLabel(Value handle) {
        return new Call(getLocal(), GET_STATIC_FIELD_LABEL, handle);
    }
    
    public Call setStaticFieldLabel(Value handle, SecurityValue newLabel) {
        return new Call(getLocal(), SET_STATIC_FIELD_LABEL, handle, newLabel);
    }
    
    /**
     * Passes a method handle bound to the long parameter of Monitor.acknowledgeCall.
     */
    public Call acknowledgeCall(Value methodHandle) {
        return new Call(getLocal(), ACKNOWLEDGE, methodHandle);
    }
    
    /**
     * Arguments map, in order, to the Class, Map and long parameters of
     * Monitor.acknowledgeStaticInitializerCall.
     */
    public Call acknowledgeStaticInitializerCall(Value clazz, Value handleMap, Value methodHandle) {
        return new Call(getLocal(), ACKNOWLEDGE_STATIC_INITIALIZER, clazz, handleMap, methodHandle);
    }
    
    /**
     * The index Value is bound to the int parameter of Monitor.getArgumentLabel.
     */
    public Call getArgumentLabel(Value index) {
        return new Call(getLocal(), GET_ARGUMENT_LBL, index);
    }
    
    public Call getInstanceLabel() {
        return new Call(getLocal(), GET_INSTANCE_LBL);
    }
    
    /**
     * Maps to Monitor.terminateCallWithException, so the mirror's method name differs from the
     * runtime name; setReturnLabel likewise maps to the one-argument terminateCall.
     */
    public Call throwLabel(SecurityValue label) {
        return new Call(getLocal(), THROW_LBL, label);
    }
    
    public Call setReturnLabel(SecurityValue label) {
        return new Call(getLocal(), SET_RETURN_LBL, label);
    }
    
    /**
     * Static-call variant. The array length is taken from the list itself, so unlike newArrayLabel
     * there is no length check to fail. An empty argument list still writes a zero-length
     * RuntimeLabel[] local, which is passed as the array argument.
     */
    public Call prepareCall(Value methodHandle, List<SecurityValue> argumentsLabels, SecurityValue callContext) {
        final Type elementType = Converter.java2SootType(RuntimeLabel.class);
        final ZControlLocal argumentsLabelArray = new ZControlLocal(argumentArrayNameGen.newName(), elementType.getArrayType());
        return new Call(getLocal(), PREPARE_STATIC_CALL, methodHandle, argumentsLabelArray, callContext) {
            public <W extends WriterTemplate<W, R>, R> Writing<W, W> prepare() {
                return w -> {
                    // The list is iterated only when this step runs, but its size is read at the
                    // same moment, so here the length and the contents always agree.
                    initializeArray(w, argumentsLabelArray, argumentsLabels.size(), elementType, argumentsLabels.iterator());
                    return w;
                };
            }
        };
    }
    
    /**
     * Instance-call variant: the receiver's label sits between the method handle and the argument
     * array, matching the four-parameter prepareCall overload resolved in the static block.
     */
    public Call prepareCall(Value methodHandle, SecurityValue instanceLabel, List<SecurityValue> argumentsLabels, SecurityValue callContext) {
        final Type elementType = Converter.java2SootType(RuntimeLabel.class);
        final ZControlLocal argumentsLabelArray = new ZControlLocal(argumentArrayNameGen.newName(), elementType.getArrayType());
        return new Call(getLocal(), PREPARE_INSTANCE_CALL, methodHandle, instanceLabel, argumentsLabelArray, callContext) {
            public <W extends WriterTemplate<W, R>, R> Writing<W, W> prepare() {
                return w -> {
                    initializeArray(w, argumentsLabelArray, argumentsLabels.size(), elementType, argumentsLabels.iterator());
                    return w;
                };
            }
        };
    }
    
    /**
     * The call id Value is bound to the long parameter of Monitor.catchLabel; cleanupCall below
     * takes the same kind of id.
     */
    public Call catchLabel(Value callId) {
        return new Call(getLocal(), CATCH_LBL, callId);
    }
    
    /**
     * Takes no arguments beyond the monitor receiver; the label comes back from
     * Monitor.getReturnLabel as the Call's result.
     */
    public Call getReturnLabel() {
        return new Call(getLocal(), GET_RETURN_LBL);
    }
    
    public Call cleanupCall(Value callId) {
        return new Call(getLocal(), CLEANUP_CALL, callId);
    }
    
    /**
     * Each assertion comes in two forms: a two-label form comparing label0 with label1, and a
     * one-label ...Context form whose runtime method takes a single RuntimeLabel.
     */
    public Call assertGreaterThan(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), ASSERT_G, label0, label1);
    }
    
    public Call assertGreaterThanContext(SecurityValue label) {
        return new Call(getLocal(), ASSERT_G_CTX, label);
    }
    
    public Call assertGreaterEqualTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), ASSERT_GEQ, label0, label1);
    }
    
    public Call assertGreaterEqualToContext(SecurityValue label) {
        return new Call(getLocal(), ASSERT_GEQ_CTX, label);
    }
    
    public Call assertEqualTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), ASSERT_EQ, label0, label1);
    }
    
    public Call assertEqualToContext(SecurityValue label) {
        return new Call(getLocal(), ASSERT_EQ_CTX, label);
    }
    
    public Call assertLowerEqualTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), ASSERT_LEQ, label0, label1);
    }
    
    public Call assertLowerEqualToContext(SecurityValue label) {
        return new Call(getLocal(), ASSERT_LEQ_CTX, label);
    }
    
    public Call assertLowerThan(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), ASSERT_L, label0, label1);
    }
    
    public Call assertLowerThanContext(SecurityValue label) {
        return new Call(getLocal(), ASSERT_L_CTX, label);
    }
    
    public Call assertIncomparableTo(SecurityValue label0, SecurityValue label1) {
        return new Call(getLocal(), ASSERT_I, label0, label1);
    }
    
    /**
     * This overload with one label maps to the context form ASSERT_I_CTX, even though it is not
     * named ...Context like its siblings; overload resolution on argument count picks the form.
     */
    public Call assertIncomparableTo(SecurityValue label) {
        return new Call(getLocal(), ASSERT_I_CTX, label);
    }
    
    /**
     * One-label variants of LUB and GLB bound to computeContextLeastUpperBound and
     * computeContextGreatestLowerBound, unlike the two-label forms at the top.
     */
    public Call computeContextLeastUpperBound(SecurityValue label){
        return new Call(getLocal(), LUB_CTXT, label);
    }
    
    public Call computeContextGreatestLowerBound(SecurityValue label){
        return new Call(getLocal(), GLB_CTXT, label);
    }
    
    /**
     * Passes the label of the storage being assigned to Monitor.testAssignment as its single
     * RuntimeLabel argument.
     */
    public Call testAssignment(SecurityValue storageLabel) {
        return new Call(getLocal(), TEST_ASSIGNMENT, storageLabel);
    }
    
    /**
     * The array label and int index are passed together, matching
     * Monitor.testArrayAssignment(RuntimeLabel, int).
     */
    public Call testArrayAssignment(SecurityValue arrayLabel, Value index) {
        return new Call(getLocal(), TEST_ARRAY_ASSIGNMENT, arrayLabel, index);
    }
    
    /**
     * Only the long field handle is passed, as for getStaticFieldLabel.
     */
    public Call testStaticFieldAssignment(Value fieldHandle) {
        return new Call(getLocal(), TEST_STATIC_FIELD_ASSIGNMENT, fieldHandle);
    }
    
    /**
     * Takes the same three arguments, in the same order, as getInstanceFieldLabel: handle,
     * instance and the instance's label.
     */
    public Call testInstanceFieldAssignment(Value handle, Value instance, SecurityValue instanceLabel) {
        return new Call(getLocal(), TEST_INSTANCE_FIELD_ASSIGNMENT, handle, instance, instanceLabel);
    }
    
}
