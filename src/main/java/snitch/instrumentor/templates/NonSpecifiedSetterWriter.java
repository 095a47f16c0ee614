/*
 * Produces writer functions for the setter bodies of fields without a specification. The generated
 * code binds parameter 0 to a label local, stores it into the field and returns void. The instance
 * variant first binds a this local of the declaring class so the field is written through it.
 */
package snitch.instrumentor.templates;

import java.util.function.Function;

import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.LabelLocal;
import snitch.instrumentor.values.SnitchExpressions;
import snitch.instrumentor.writers.Writer;

import soot.Local;
import soot.SootClass;
import soot.SootField;
import soot.jimple.FieldRef;

public abstract class NonSpecifiedSetterWriter {

    private static Function<Writer, Writer> writeFieldSetter(FieldRef field) {
        LabelLocal lbl = SnitchExpressions.Label("lbl");
        // The incoming parameter is typed with the field's type, while the local that holds it is
        // a label local.
        return b -> b.var(lbl)
                     .$(JimpleStatements.Identity(lbl, JimpleExpressions.Parameter(field.getType(), 0)))
                     .$(JimpleStatements.Assignment(field, lbl))
                     .$(JimpleStatements.Return());
    }

    public static Function<Writer, Writer> writeNonSpecifiedStaticSetter(SootField field) {
        return writeFieldSetter(JimpleExpressions.Field(field));
    }

    public static Function<Writer, Writer> writeNonSpecifiedInstanceSetter(SootField field) {
        SootClass declaringClass = field.getDeclaringClass();
        Local self = JimpleExpressions.Local("this", declaringClass);
        // The identity statement binding this comes before the field store, since Jimple requires
        // identity statements at the start of a body.
        return b -> b.var(self)
                     .$(JimpleStatements.Identity(self, JimpleExpressions.This(declaringClass)))
                     .$(writeFieldSetter(JimpleExpressions.Field(self, field)));
    }
}
