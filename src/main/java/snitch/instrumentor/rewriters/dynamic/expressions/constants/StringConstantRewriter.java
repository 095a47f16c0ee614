/*
 * Rewrites string literals into an equal StringConstant built by SootConstant. The rewritten value
 * takes the current pc as its label, and extra() is not overridden, so no extra code is emitted.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.StringConstant;

/**
 * Rewrites {@link StringConstant}s.
 */
public class StringConstantRewriter
        extends UniformConstantRewriter<StringConstant> {

    public StringConstantRewriter(ModuledExpressionRewriter expressionRewriter, StringConstant constant,
                                  YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected StringConstant instantiateValue(StringConstant original) {
        // Called from the base constructor before this class is set up, so it may only use its
        // argument.
        return SootConstant.String(original.value);
    }
}
