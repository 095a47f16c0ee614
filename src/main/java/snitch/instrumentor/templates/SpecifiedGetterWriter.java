/*
 * Produces writer functions for the getter bodies of fields that carry a specification. The label
 * named by the field's security operation is built through
 * SecurityOperationsApplier.writeConstructor and returned. The ResolverParameter for that
 * construction always holds the field's declaring class. The instance variant also passes the this
 * local as base, so label arguments may refer to instance fields of the same class. The label is
 * resolved when writeSpecifiedGetter is called: at once for the static variant, and when the
 * returned function runs for the instance variant.
 */
package snitch.instrumentor.templates;

import java.util.function.Function;

import snitch.instrumentor.specifications.ResolverParameter;
import snitch.instrumentor.specifications.SecurityOperationsApplier;
import snitch.instrumentor.utils.literals.ValueConstructor;
import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.writers.Writer;
import snitch.labels.RuntimeLabel;
import snitch.specifications.FieldSpecification;

import soot.Local;
import soot.SootClass;
import soot.jimple.JimpleBody;

public abstract class SpecifiedGetterWriter {

    private static Function<Writer, Writer>
    writeSpecifiedGetter(FieldSpecification fs, ResolverParameter rp) {
        // Only the operation's label is used; whether the operation is SET or another kind plays
        // no part in a getter.
        ValueConstructor<? extends RuntimeLabel> lblCtor =
            SecurityOperationsApplier.writeConstructor(fs.getSecurityType()
                                                         .getOperation()
                                                         .getLabel(), rp);
        JimpleBody ctorBody = lblCtor.getAuxiliaryCode();
        // Locals and traps are declared before the constructor's units are spliced, and the return
        // reads the value local those units fill.
        return b -> b.vars(ctorBody.getLocals())
                     .traps(ctorBody.getTraps())
                     .$$(ctorBody.getUnits())
                     .$(JimpleStatements.Return(lblCtor.getValue()));
    }

    public static Function<Writer, Writer> writeSpecifiedStaticGetter(FieldSpecification fs) {
        // No argument map is given, so a label that refers to a method parameter throws
        // UnsupportedOperationException. No base is given either, so a reference to an instance
        // field also throws.
        return writeSpecifiedGetter(fs, ResolverParameter.newParameter()
                                                         .with(fs.getField()
                                                                 .getDeclaringClass())
                                                         .build());
    }

    public static Function<Writer, Writer> writeSpecifiedInstanceGetter(FieldSpecification fs) {
        SootClass dclClass = Converter.java2SootClass(fs.getField()
                                                        .getDeclaringClass());
        Local self = JimpleExpressions.Local("this", dclClass);
        // The same this local is bound by the identity statement and passed as base, so
        // instance-field label arguments are read from the receiver.
        return b -> b.var(self)
                     .$(JimpleStatements.Identity(self, JimpleExpressions.This(dclClass)))
                     .$(writeSpecifiedGetter(fs, ResolverParameter.newParameter()
                                                                  .with(fs.getField()
                                                                          .getDeclaringClass())
                                                                  .with(self)
                                                                  .build()));
    }
}
