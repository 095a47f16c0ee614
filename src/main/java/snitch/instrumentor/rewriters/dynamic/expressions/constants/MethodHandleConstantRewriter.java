/*
 * Rewrites method-handle constants into new handles built by SootConstant with the same target and
 * kind. The value takes the current pc as its label.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.MethodHandle;

public class MethodHandleConstantRewriter
        extends UniformConstantRewriter<MethodHandle> {

    public MethodHandleConstantRewriter(ModuledExpressionRewriter expressionRewriter,
                                        MethodHandle constant, YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected MethodHandle instantiateValue(MethodHandle original) {
        // A handle points either to a field or to a method. Field handles are rebuilt from their
        // field reference and all others from their method reference, and the original kind is
        // kept in both cases.
        if (original.isFieldRef()) {
            return SootConstant.MethodHandle(original.getFieldRef(), original.getKind());
        }
        return SootConstant.MethodHandle(original.getMethodRef(), original.getKind());
    }
}
