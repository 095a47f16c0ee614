/*
 * Produces writer functions for the getter bodies of fields without a specification. The generated
 * code declares a result local, copies the field into it and returns it. The instance variant
 * first declares a this local of the declaring class and binds it, then reads the field through
 * it. The static variant reads the field directly.
 */
package snitch.instrumentor.templates;

import java.util.function.Function;

import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.SnitchLocal;
import snitch.instrumentor.writers.Writer;

import soot.Local;
import soot.SootClass;
import soot.SootField;
import soot.jimple.FieldRef;

public abstract class NonSpecifiedGetterWriter {

    private static Function<Writer, Writer> writeFieldGetter(FieldRef field) {
        // The result local is created once per call of writeFieldGetter and reused each time the
        // returned function runs.
        Local res = new SnitchLocal("lbl", field.getType());
        return b -> b.var(res)
                     .$(JimpleStatements.Assignment(res, field))
                     .$(JimpleStatements.Return(res));
    }

    public static Function<Writer, Writer> writeNonSpecifiedStaticGetter(SootField field) {
        return writeFieldGetter(JimpleExpressions.Field(field));
    }

    public static Function<Writer, Writer> writeNonSpecifiedInstanceGetter(SootField field) {
        SootClass declaringClass = field.getDeclaringClass();
        Local self = JimpleExpressions.Local("this", declaringClass);
        return b -> b.var(self)
                     .$(JimpleStatements.Identity(self, JimpleExpressions.This(declaringClass)))
                     .$(writeFieldGetter(JimpleExpressions.Field(self, field)));
    }
}
