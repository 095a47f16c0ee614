/*
 * Rewrites float literals into an equal FloatConstant built by SootConstant. The rewritten value
 * takes the current pc as its label, and extra() is not overridden, so no extra code is emitted.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.FloatConstant;

/**
 * Rewrites {@link FloatConstant}s.
 */
public class FloatConstantRewriter
        extends UniformConstantRewriter<FloatConstant> {

    public FloatConstantRewriter(ModuledExpressionRewriter expressionRewriter, FloatConstant constant,
                                 YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected FloatConstant instantiateValue(FloatConstant original) {
        // Called from the base constructor before this class is set up, so it may only use its
        // argument.
        return SootConstant.Float(original.value);
    }
}
