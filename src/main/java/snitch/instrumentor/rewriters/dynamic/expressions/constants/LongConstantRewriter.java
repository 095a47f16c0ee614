/*
 * Rewrites long literals into an equal LongConstant built by SootConstant. The rewritten value
 * takes the current pc as its label, and extra() is not overridden, so no extra code is emitted.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.LongConstant;

/**
 * Rewrites {@link LongConstant}s.
 */
public class LongConstantRewriter
        extends UniformConstantRewriter<LongConstant> {

    public LongConstantRewriter(ModuledExpressionRewriter expressionRewriter, LongConstant constant,
                                YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected LongConstant instantiateValue(LongConstant original) {
        // Called from the base constructor before this class is set up, so it may only use its
        // argument.
        return SootConstant.Long(original.value);
    }
}
