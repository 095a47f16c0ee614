/*
 * Adds to one Soot class, for each field, a SecurityField companion with a getter and setter, and
 * records the pairing in the class environment. A set tracks handled fields, so ClassRewriter can
 * pass each specified field first and then every field of the class without writing accessors
 * twice. Fields whose specification has a defined operation get accessor bodies built from that
 * specification. All others get generic bodies built from the SecurityField alone. A getter is
 * always added, and a setter only for non-final fields.
 */
package snitch.instrumentor.rewriters.field;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

import snitch.instrumentor.envs2.ClassInstrumentationEnvironment;
import snitch.instrumentor.templates.CodeWriter;
import snitch.instrumentor.templates.NonSpecifiedGetterWriter;
import snitch.instrumentor.templates.NonSpecifiedSetterWriter;
import snitch.instrumentor.templates.SpecifiedGetterWriter;
import snitch.instrumentor.templates.SpecifiedSetterWriter;
import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.values.SecurityField;
import snitch.instrumentor.zwriters.Writer;
import snitch.specifications.ClassSpecification;
import snitch.specifications.FieldSpecification;
import snitch.specifications.operations.Operation;

import soot.SootClass;
import soot.SootField;
import soot.SootMethod;

public class FieldRewriter {
    private final SootClass sc;
    private final ClassInstrumentationEnvironment cEnv;

    /**
     * Keyed on SootField and shared by both entry points, so a field reached through its
     * specification is skipped later when met as a plain field.
     */
    private final Set<SootField> instrumentedFields;

  
    public FieldRewriter(SootClass sc, ClassInstrumentationEnvironment cEnv) {
        this.sc = sc;
        this.cEnv = cEnv;
        this.instrumentedFields = new HashSet<>();
    }

    /**
     * Takes the specification under the field's name only when the class is specified and has one;
     * otherwise the generic path runs. The specification is fetched before the check but used only
     * once the check passes.
     */
    public void instrumentField(@NotNull SootField field) {
        if (instrumentedFields.contains(field))
            return;

        ClassSpecification cSpec = cEnv.getSpecification();
        if (cEnv.isSpecifiedClass() && cSpec.hasFieldSpecification(field.getName())) {
            instrument(field, cSpec.getFieldSpecification(field.getName()));
        } else {
            instrument(field);
        }

        // Marked only after instrumenting returns, so a field whose instrumentation throws is not
        // recorded as done.
        instrumentedFields.add(field);
    }

    /**
     * Converts the reflected field to its Soot form first, so this entry shares the duplicate
     * check with the other one.
     */
    public void instrumentField(@NotNull FieldSpecification spec) {
        SootField field = Converter.java2SootField(spec.getField());
        if (instrumentedFields.contains(field))
            return;

        instrument(field, spec);
        instrumentedFields.add(field);
    }

    private void instrument(SootField field, FieldSpecification spec) {
        // An UNDEFINED operation gives the specification no security behaviour, so the field falls
        // back to the non-specified path.
        if (spec.getSecurityType().getOperation().getOperation() == Operation.UNDEFINED) {
           instrument(field);
        } else {
            SecurityField lblField = new SecurityField(field);
            // Registered in the environment that ClassRewriter later hands to MethodRewriter.
            cEnv.assoc(field, lblField);
            writeSpecifiedFieldAccessors(lblField, spec);
        }
    }

    private void instrument(SootField field) {
        SecurityField lblField = new SecurityField(field);
        sc.addField(lblField);
        cEnv.assoc(field, lblField);
        writeNonSpecifiedFieldAccessors(lblField);
    }

    private void writeSpecifiedFieldAccessors(SecurityField lblField, FieldSpecification specification) {
        writeSpecifiedGetter(lblField, specification);
        // A final field gets a getter only.
        if (!lblField.isFinal())
            writeSpecifiedSetter(lblField);
    }

    private void writeSpecifiedGetter(SecurityField secField, FieldSpecification specification) {
        SootMethod getter = secField.getGetter();
        sc.addMethod(getter);
        // The template is chosen by whether the getter is static, and it is built from the
        // specification rather than the SecurityField.
        CodeWriter getterBodyWriter = CodeWriter.NewBody(getter);
        if (getter.isStatic()) {
            getterBodyWriter.$(SpecifiedGetterWriter.writeSpecifiedStaticGetter(specification));
        } else {
            getterBodyWriter.$(SpecifiedGetterWriter.writeSpecifiedInstanceGetter(specification));
        }
        getterBodyWriter.close();
    }

    /**
     * Adds the setter of a specified field; its body is built from the field's getter.
     */
    private void writeSpecifiedSetter(SecurityField secField) {
        SootMethod setter = secField.getSetter();
        sc.addMethod(setter);
        // Unlike the other accessors, the body is assembled in a separate Writer and attached
        // through setActiveBody once close() returns it.
        Writer setterBodyWriter = new Writer();
        if (setter.isStatic()) {
            // The setter template is derived from the getter, so the getter must exist first.
            setterBodyWriter.$(SpecifiedSetterWriter.writeSpecifiedStaticSetter(secField.getGetter()));
        } else {
            setterBodyWriter.$(SpecifiedSetterWriter.writeSpecifiedInstanceSetter(secField.getGetter()));
        }
        setter.setActiveBody(setterBodyWriter.close());
    }

    private void writeNonSpecifiedFieldAccessors(SecurityField secField) {
        writeNonSpecifiedGetter(secField);
        if (!secField.isFinal())
            writeNonSpecifiedSetter(secField);
    }

   
    private void writeNonSpecifiedGetter(SecurityField secField) {
        SootMethod getter = secField.getGetter();
        sc.addMethod(getter);
        CodeWriter getterBodyWriter = CodeWriter.NewBody(getter);
        if (getter.isStatic()) {
            // Generic templates are built from the SecurityField alone, with no specification.
            getterBodyWriter.$(NonSpecifiedGetterWriter.writeNonSpecifiedStaticGetter(secField));
        } else {
            getterBodyWriter.$(NonSpecifiedGetterWriter.writeNonSpecifiedInstanceGetter(secField));
        }
        getterBodyWriter.close();
    }


    /**
     * Adds the setter of a non-specified field.
     *
     * @param secField the security field whose setter is written
     */
    private void writeNonSpecifiedSetter(SecurityField secField) {
        SootMethod setter = secField.getSetter();
        sc.addMethod(setter);
        CodeWriter setterBodyWriter = CodeWriter.NewBody(setter);
        if (setter.isStatic()){
            setterBodyWriter.$(NonSpecifiedSetterWriter.writeNonSpecifiedStaticSetter(secField));
        } else {
            setterBodyWriter.$(NonSpecifiedSetterWriter.writeNonSpecifiedInstanceSetter(secField));
        }
        setterBodyWriter.close();
    }

}
