/*
 * A non-immediate security level whose value comes from an interface invocation. Turning it into a
 * label writes the code that unwrap produces, then assigns the unwrapped invoke expression to the
 * label.
 */
package snitch.instrumentor.values.security;

import java.util.function.Supplier;

import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.WrappedValue;
import snitch.utils.pointers.Pointer;

import soot.jimple.InterfaceInvokeExpr;

public abstract class YSecurityLevelSupplier
        implements YRightSideSecurityLevel, WrappedValue<InterfaceInvokeExpr> {
    public boolean isImmediate() {
        return false;
    }

    @Override
    public YSecurityLabel toLabel(OmniWriter writer, Supplier<String> name) {
        YSecurityLabel label = new YSecurityLabel(name.get());
        toLabel(writer, label);
        return label;
    }

    @Override
    public void toLabel(OmniWriter writer, YSecurityLabel label) {
        // Order matters here: valuePointer.getValue() is evaluated only after the first $ call has
        // returned, so the assignment uses whatever the unwrap step left in the pointer.
        Pointer<InterfaceInvokeExpr> valuePointer = new Pointer<>();
        writer.$(unwrap(valuePointer))
                .$(JimpleStatements.Assignment(label, valuePointer.getValue()));
    }
}
