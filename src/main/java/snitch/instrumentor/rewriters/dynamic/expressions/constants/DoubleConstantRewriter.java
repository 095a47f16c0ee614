/*
 * Rewrites double literals into an equal DoubleConstant built by SootConstant. The rewritten value
 * takes the current pc as its label, and extra() is not overridden, so no extra code is emitted.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.DoubleConstant;

/**
 * Rewrites {@link DoubleConstant}s.
 */
public class DoubleConstantRewriter
        extends UniformConstantRewriter<DoubleConstant> {

    public DoubleConstantRewriter(ModuledExpressionRewriter expressionRewriter, DoubleConstant constant,
                                  YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected DoubleConstant instantiateValue(DoubleConstant original) {
        // Called from the base constructor before this class is set up, so it may only use its
        // argument.
        return SootConstant.Double(original.value);
    }
}
