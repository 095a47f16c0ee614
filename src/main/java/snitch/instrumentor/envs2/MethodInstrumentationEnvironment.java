/*
 * Builds, for one Soot method, a wrapper for every local of its active body and keeps them in a
 * map, together with its own monitor local and a long call-id local. All wrappers are made in the
 * constructor: receiver and parameter locals first, so they can also be reached by position, then
 * the remaining body locals. Lookups throw rather than return null when a local, receiver,
 * parameter or specification is absent.
 */
package snitch.instrumentor.envs2;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import snitch.instrumentor.values.ZControlLocal;
import snitch.instrumentor.values.ZInstrumentedLocal;
import snitch.instrumentor.values.ZMonitorLocal;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.specifications.MethodSpecification;

import soot.Local;
import soot.SootMethod;

public class MethodInstrumentationEnvironment {

    /** The Instrumentation Environment of the declaring class. */
    private final ClassInstrumentationEnvironment cEnv;

    /** The SootMethod that is being instrumented. */
    private final SootMethod method;

    /** The Specification of this method. */
    private final MethodSpecification mSpec;

    /** The Monitor local for this method */
    private final ZMonitorLocal monitor;

    /** The Local used as call identifier */
    private final ZControlLocal callId;

    /** This local for this method. */
    private ZInstrumentedLocal thisLocal;

    /** Parameter locals for this method. */
    private ZInstrumentedLocal[] parameterLocals;

    /** Maps the locals of the Jimple Code to the associated instrumented local. */
    private final Map<Local, ZInstrumentedLocal> instrumentedLocals;

    public MethodInstrumentationEnvironment(
            @NotNull ClassInstrumentationEnvironment cEnv,
            @NotNull SootMethod method
    ) {
        // With no specification, isSpecifiedMethod returns false and getSpecification throws.
        this(cEnv, method, null);
    }

    public MethodInstrumentationEnvironment(
            @NotNull ClassInstrumentationEnvironment cEnv,
            @NotNull SootMethod method,
            MethodSpecification mSpec
    ) {
        this.cEnv = cEnv;
        this.method = method;
        this.mSpec = mSpec;
        this.monitor = new ZMonitorLocal();
        this.callId = new ZControlLocal("callId$", long.class);
        this.instrumentedLocals = new HashMap<>();
        // Reads the method's active body, so the method must have one before this environment is
        // built.
        this.setupInstrumentedLocals(method);
    }

    public ClassInstrumentationEnvironment getClassEnvironment() {
        return this.cEnv;
    }

    public boolean isSpecifiedMethod() {
        return mSpec != null;
    }

    public MethodSpecification getSpecification() {
        if (mSpec == null) {
            throw new IllegalStateException("Method" + method.toString() + "has no specification");
        }
        return mSpec;
    }

    public boolean hasInstrumentedLocal(Local local) {
        return instrumentedLocals.containsKey(local);
    }

    public ZInstrumentedLocal getInstrumentedLocal(Local local) {
        if (!hasInstrumentedLocal(local)) {
            // The map holds only locals of the active body as it was at construction, so a local
            // created afterwards is unknown here.
            throw new IllegalArgumentException("Local " + local.toString() + " not known.");
        }
        return instrumentedLocals.get(local);
    }

    public YSecurityLabel getLabel(Local local) {
        return getInstrumentedLocal(local).getLabel();
    }

    public ZMonitorLocal getMonitor() {
        return monitor;
    }

    public ZControlLocal getCallIdLocal() {
        return callId;
    }

    public ZInstrumentedLocal getThisLocal() {
        if (thisLocal == null) {
            // Stays null for static methods, since setupThisLocal runs only for instance methods.
            throw new IllegalStateException("This local not known.");
        }
        return thisLocal;
    }

    public ZInstrumentedLocal[] getParameterLocals() {
        if (parameterLocals == null) {
            throw new IllegalStateException("No known parameters.");
        }
        return parameterLocals;
    }

    public ZInstrumentedLocal getParameterLocal(int index) {
        ZInstrumentedLocal[] parameterLocals = getParameterLocals();
        // For a method with no parameters the array is empty, so every index throws here.
        if (index < 0 || index >= parameterLocals.length) {
            throw new IllegalArgumentException("Parameter index " + index + " out of bounds.");
        }
        return parameterLocals[index];
    }


    private void setupInstrumentedLocals(SootMethod method) {
        setupIdentityLocals(method);
        // Identity locals go first so that the check in setupNonIdentityLocals skips them, leaving
        // thisLocal, parameterLocals and the map holding the same wrapper objects.
        setupNonIdentityLocals(method);
    }

    /**
     * Specifies the generalized identity locals.
     */
    private void setupIdentityLocals(SootMethod method) {
        if (!method.isStatic()) {
            this.setupThisLocal(method);
        }
        this.setupParameterLocals(method);
        this.setupExceptionLocals();
    }

    /**
     * Specifies the this local.
     */
    private void setupThisLocal(SootMethod method) {
        // The body's this-local is the one bound to the receiver; its wrapper goes into both the
        // map and thisLocal.
        this.thisLocal = newInstrumentedLocal(method.getActiveBody().getThisLocal());
    }

    /**
     * Specifies all locals identifying the parameters passed to the method.
     */
    private void setupParameterLocals(SootMethod method) {
        int pCount = method.getParameterCount();

        this.parameterLocals = new ZInstrumentedLocal[pCount];

        for (int i = 0; i < pCount; i++) {
            // Index i in this array matches parameter position i of the method signature.
            parameterLocals[i] = newInstrumentedLocal(method.getActiveBody().getParameterLocal(i));
        }
    }

    /**
     * Hook for exceptional identifier locals; currently does nothing.
     */
    private void setupExceptionLocals() {
    }

    private void setupNonIdentityLocals(SootMethod method) {
        for (Local l : method.getActiveBody().getLocals()) {
            // Skips locals already wrapped as receiver or parameters; wrapping them again would
            // replace their map entries with wrappers different from thisLocal and
            // parameterLocals.
            if (!hasInstrumentedLocal(l)) {
                this.newInstrumentedLocal(l);
            }
        }
    }

    private ZInstrumentedLocal newInstrumentedLocal(Local local) {
        ZInstrumentedLocal sl = new ZInstrumentedLocal(local);
        // put overwrites any earlier wrapper for the same local; setupNonIdentityLocals checks
        // first to avoid that.
        instrumentedLocals.put(local, sl);
        return sl;
    }
}
