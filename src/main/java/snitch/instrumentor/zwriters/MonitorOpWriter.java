/*
 * Turns runtime-monitor operations into Jimple statements in the wrapped writer's body. Each
 * method asks the monitor local for a wrapped expression and unwraps it against this writer. It
 * then writes that expression either as an assignment into a destination label or control local,
 * or as a bare invoke when nothing is stored. Every method returns this writer so calls can be
 * chained. Call sites and fields are identified to the monitor by long constant handles, and a
 * call identifier stored by the acknowledge methods is what getThrownLabel and cleanupMethodCall
 * take back.
 */
package snitch.instrumentor.zwriters;

import static snitch.instrumentor.utils.utils.JimpleStatements.Assignment;
import static snitch.instrumentor.utils.utils.JimpleStatements.Invoke;

import java.util.List;

import snitch.instrumentor.values.ZControlLocal;
import snitch.instrumentor.values.ZMonitorLocal;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;
import soot.jimple.IntConstant;
import soot.jimple.LongConstant;

public class MonitorOpWriter<R extends WriterTemplate<R, ?>> extends WrappedWriter<MonitorOpWriter<R>, R> {

    /**
     * Local holding the monitor; every expression written by this class is obtained from it.
     */
    private final ZMonitorLocal monitor;

    MonitorOpWriter(R r, ZMonitorLocal monitor) {
        super(r);
        this.monitor = monitor;
    }

    @Override
    protected MonitorOpWriter<R> self() {
        return this;
    }

    /**
     * Writes the assignment that stores the result of the monitor's load expression into the
     * monitor local itself.
     */
    public MonitorOpWriter<R> ZloadMonitor() {
        return $(Assignment(monitor, monitor.loadMonitor().unwrap(this)));
    }

    /**
     * The static and instance variants differ only in the extra label for the receiver. Both pass
     * the call-site handle, one label per argument, and the current pc label.
     */
    public MonitorOpWriter<R> ZprepareStaticCall(LongConstant handle, List<YSecurityLabel> argumentLabels, YSecurityLabel pc) {
        return $(Invoke(monitor.staticCallPrepare(handle, argumentLabels, pc).unwrap(this)));
    }

    public MonitorOpWriter<R> ZprepareInstanceCall(LongConstant handle, YSecurityLabel instanceLabel, List<YSecurityLabel> argumentLabels, YSecurityLabel pc) {
        return $(Invoke(monitor.instanceCallPrepare(handle, instanceLabel, argumentLabels, pc).unwrap(this)));
    }

    /**
     * Both acknowledge variants store the monitor's answer in callId, the same local later passed
     * to ZgetThrownLabel and ZcleanupMethodCall.
     */
    public MonitorOpWriter<R> ZacknowledgeStaticInitializerCall(ZControlLocal callId, LongConstant handle) {
        return $(Assignment(callId, monitor.acknowledgeStaticInitializerCall(handle).unwrap(this)));
    }

    public MonitorOpWriter<R> ZacknowledgeCall(ZControlLocal callId, LongConstant handle) {
        return $(Assignment(callId, monitor.acknowledgeCall(handle).unwrap(this)));
    }

    public MonitorOpWriter<R> ZgetPc(YSecurityLabel dst) {
        return $(Assignment(dst, monitor.getPc().unwrap(this)));
    }

    /**
     * The label read here is the one the monitor reports as the callee's label.
     */
    public MonitorOpWriter<R> ZgetInstanceLabel(YSecurityLabel dst) {
        return $(Assignment(dst, monitor.getCalleeLabel().unwrap(this)));
    }

    public MonitorOpWriter<R> ZgetParameterLabel(YSecurityLabel dst, IntConstant index) {
        return $(Assignment(dst, monitor.getParameterLabel(index).unwrap(this)));
    }

    /**
     * The three terminate variants are written as plain invokes: without a label, with the label
     * of a returned value, or with the label of a thrown exception.
     */
    public MonitorOpWriter<R> ZterminateCall() {
        return $(Invoke(monitor.terminateCall().unwrap(this)));
    }

    public MonitorOpWriter<R> ZterminateCallWithValue(YSecurityLabel label) {
        return $(Invoke(monitor.terminateCallWithValue(label).unwrap(this)));
    }

    public MonitorOpWriter<R> ZterminateCallWithException(YSecurityLabel label) {
        return $(Invoke(monitor.terminateCallWithException(label).unwrap(this)));
    }

    public MonitorOpWriter<R> ZgetReturnedLabel(YSecurityLabel dst) {
        return $(Assignment(dst, monitor.getReturnedLabel().unwrap(this)));
    }

    public MonitorOpWriter<R> ZgetThrownLabel(YSecurityLabel dst, ZControlLocal callId) {
        return $(Assignment(dst, monitor.getThrownLabel(callId).unwrap(this)));
    }

    public MonitorOpWriter<R> ZcleanupMethodCall(ZControlLocal callId) {
        return $(Invoke(monitor.cleanupMethodCall(callId).unwrap(this)));
    }

    /**
     * Test-assignment methods write an invoke that passes the target's label, or for static fields
     * its handle, together with the pc label. Storing a new label is a separate set call.
     */
    public MonitorOpWriter<R> ZtestAssignment(YSecurityLabel label, YSecurityLabel pc) {
        return $(Invoke(monitor.testAssignment(label, pc).unwrap(this)));
    }

    /**
     * Array operations address an element by the array's label and the index Value.
     */
    public MonitorOpWriter<R> ZarrayTestAssignment(YSecurityLabel arrayLabel, Value index, YSecurityLabel pc) {
        return $(Invoke(monitor.arrayTestAssignment(arrayLabel, index, pc).unwrap(this)));
    }

    public MonitorOpWriter<R> ZarrayGetLabelAt(YSecurityLabel dst, YSecurityLabel arrayLabel, Value index) {
        return $(Assignment(dst, monitor.arrayGetElementLabel(arrayLabel, index).unwrap(this)));
    }

    public MonitorOpWriter<R> ZarraySetLabelAt(YSecurityLabel arrayLabel, Value index, YSecurityLabel label) {
        return $(Invoke(monitor.arraySetElementLabel(arrayLabel, index, label).unwrap(this)));
    }

    public MonitorOpWriter<R> ZarrayLengthLabel(YSecurityLabel dst, YSecurityLabel arrayLabel) {
        return $(Assignment(dst, monitor.arrayLengthLabel(arrayLabel).unwrap(this)));
    }

    /**
     * The dimension values and their labels are handed to the monitor as two separate lists,
     * together with the pc label.
     */
    public MonitorOpWriter<R> ZarrayNewLabel(YSecurityLabel dst, YSecurityLabel pc, List<Value> dimensions, List<YSecurityLabel> dimensionLabels) {
        return $(Assignment(dst, monitor.newArrayLabel(pc, dimensions, dimensionLabels).unwrap(this)));
    }

    public MonitorOpWriter<R> ZstaticFieldTestAssignment(LongConstant handle, YSecurityLabel pc) {
        return $(Invoke(monitor.staticFieldTestAssignment(handle, pc).unwrap(this)));
    }

    public MonitorOpWriter<R> ZstaticFieldGetLabel(YSecurityLabel dst, LongConstant handle) {
        return $(Assignment(dst, monitor.staticFieldGetLabel(handle).unwrap(this)));
    }

    public MonitorOpWriter<R> ZstaticFieldSetLabel(LongConstant handle, YSecurityLabel label) {
        return $(Invoke(monitor.staticFieldSetLabel(handle, label).unwrap(this)));
    }

    /**
     * Instance-field operations pass the object Value along with the field handle; the test also
     * needs the object's label and the pc label.
     */
    public MonitorOpWriter<R> ZinstanceFieldTestAssignment(LongConstant handle, Value instance, YSecurityLabel instanceLabel, YSecurityLabel pc) {
        return $(Invoke(monitor.instanceFieldTestAssignment(handle, instance, instanceLabel, pc).unwrap(this)));
    }

    public MonitorOpWriter<R> ZinstanceFieldGetLabel(YSecurityLabel dst, LongConstant handle, Value instance, YSecurityLabel label) {
        return $(Assignment(dst, monitor.instanceFieldGetLabel(handle, instance, label).unwrap(this)));
    }

    public MonitorOpWriter<R> ZinstanceFieldSetLabel(LongConstant handle, Value instance, YSecurityLabel label) {
        return $(Invoke(monitor.instanceFieldSetLabel(handle, instance, label).unwrap(this)));
    }

    /**
     * Two overloads: the least upper bound of exactly two labels, or of a whole list, stored in
     * dst.
     */
    public MonitorOpWriter<R> ZleastUpperBound(YSecurityLabel dst, YSecurityLabel lbl0, YSecurityLabel lbl1) {
        return $(Assignment(dst, monitor.leastUpperBound(lbl0, lbl1).unwrap(this)));
    }

    public MonitorOpWriter<R> ZleastUpperBound(YSecurityLabel dst, List<YSecurityLabel> labels) {
        return $(Assignment(dst, monitor.leastUpperBound(labels).unwrap(this)));
    }

    /**
     * Each assertion passes its two labels to the monitor method of the same name in the order
     * given, e.g. ZassertLowerThan(a, b) invokes assertLowerThan with a, then b.
     */
    public MonitorOpWriter<R> ZassertGreaterThan(YSecurityLabel greater, YSecurityLabel lesser) {
        return $(Invoke(monitor.assertGreaterThan(greater, lesser).unwrap(this)));
    }

    public MonitorOpWriter<R> ZassertGreaterOrEqualTo(YSecurityLabel greater, YSecurityLabel lesser) {
        return $(Invoke(monitor.assertGreaterOrEqualTo(greater, lesser).unwrap(this)));
    }

    public MonitorOpWriter<R> ZassertEqualTo(YSecurityLabel label0, YSecurityLabel label1) {
        return $(Invoke(monitor.assertEqualTo(label0, label1).unwrap(this)));
    }

    public MonitorOpWriter<R> ZassertLowerOrEqualTo(YSecurityLabel lesser, YSecurityLabel greater) {
        return $(Invoke(monitor.assertLowerOrEqualTo(lesser, greater).unwrap(this)));
    }

    public MonitorOpWriter<R> ZassertLowerThan(YSecurityLabel lesser, YSecurityLabel greater) {
        return $(Invoke(monitor.assertLowerThan(lesser, greater).unwrap(this)));
    }

}
