package snitch.instrumentor.envs2;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

import snitch.instrumentor.values.SecurityField;
import snitch.specifications.ClassSpecification;

import soot.SootClass;
import soot.SootField;

/**
 * Per-class state: the program environment, the class, an optional specification, and the map from
 * fields to security fields.
 */
public class ClassInstrumentationEnvironment {

    /** The Instrumentation Environment of the Program. */
    private final ProgramInstrumentationEnvironment iEnv;

    /** The SootClass that is being instrumented. */
    private final SootClass sootClass;

    /** The ClassSpecification of this class. */
    private final ClassSpecification cSpec;

    /** Maps the fields to their associated security field. */
    private final Map<SootField, SecurityField> securityFieldMapping;

    /**
     * Creates an environment for a class under instrumentation.
     *
     * @param iEnv      The environment for the Program.
     * @param sootClass The SootClass under instrumentation.
     */
    public ClassInstrumentationEnvironment(
            @NotNull ProgramInstrumentationEnvironment iEnv,
            @NotNull SootClass sootClass
    ) {
        // A null specification marks the class as unspecified, so isSpecifiedClass returns false.
        this(iEnv, sootClass, null);
    }

    /**
     * Creates an environment for a class under instrumentation.
     *
     * @param iEnv      The environment for the Program.
     * @param sootClass The SootClass under instrumentation.
     * @param cSpec     The ClassSpecification of this class.
     */
    public ClassInstrumentationEnvironment(
            @NotNull ProgramInstrumentationEnvironment iEnv,
            @NotNull SootClass sootClass,
            ClassSpecification cSpec
    ) {
        this.iEnv = iEnv;
        this.sootClass = sootClass;
        this.cSpec = cSpec;
        this.securityFieldMapping = new HashMap<>();
    }

    /**
     * Returns the ProgramInstrumentationEnvironment associated with this class.
     *
     * @return the ProgramInstrumentationEnvironment.
     */
    public ProgramInstrumentationEnvironment getProgramEnvironment() {
        return iEnv;
    }

    /**
     * Returns the SootClass associated with this class.
     *
     * @return the SootClass.
     */
    public SootClass getSootClass() {
        return sootClass;
    }

    /**
     * Returns true if this class has a specification.
     *
     * @return true if this class has a specification, otherwise false.
     */
    public boolean isSpecifiedClass() {
        return cSpec != null;
    }

    /**
     * Returns the ClassSpecification of this class.
     *
     * @return The ClassSpecification of this class.
     */
    public ClassSpecification getSpecification() {
        // Returns null for an unspecified class. Check isSpecifiedClass first.
        return cSpec;
    }

    /**
     * A second call for the same field replaces the earlier security field without any error.
     */
    public void assoc(SootField f, SecurityField sf) {
        securityFieldMapping.put(f, sf);
    }

    /**
     * Returns the SecurityField associated with the given SootField.
     *
     * @param f The SootField.
     *
     * @return The SecurityField.
     */
    public SecurityField getSecurityField(SootField f) {
        // Checked first so that an unknown field raises an exception instead of silently returning
        // null.
        if (!securityFieldMapping.containsKey(f)) {
            throw new IllegalArgumentException("Field " + f.getName() + " not found");
        }
        return securityFieldMapping.get(f);
    }

    /**
     * Returns the SecurityFields associated with this class.
     *
     * @return the SecurityFields of this class.
     */
    public Collection<SecurityField> getSecurityFields() {
        // A live view of the map values. Later assoc calls show up in it, and HashMap gives no
        // order.
        return securityFieldMapping.values();
    }

}
