/*
 * Rewrites int literals into an equal IntConstant built by SootConstant. The rewritten value takes
 * the current pc as its label, and extra() is not overridden, so no extra code is emitted.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.IntConstant;

/**
 * Rewrites {@link IntConstant}s.
 */
public class IntConstantRewriter
        extends UniformConstantRewriter<IntConstant> {

    public IntConstantRewriter(ModuledExpressionRewriter expressionRewriter, IntConstant constant,
                               YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected IntConstant instantiateValue(IntConstant original) {
        // Called from the base constructor before this class is set up, so it may only use its
        // argument.
        return SootConstant.Int(original.value);
    }
}
