/*
 * Rewrites method-type constants into new MethodType values built by SootConstant from the
 * original parameter types and return type. The rewritten value takes the current pc as its label.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.MethodType;

public class MethodTypeConstantRewriter
        extends UniformConstantRewriter<MethodType> {

    public MethodTypeConstantRewriter(ModuledExpressionRewriter expressionRewriter,
                                      MethodType constant, YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected MethodType instantiateValue(MethodType original) {
        // Called from the base constructor, so it may only use its argument.
        return SootConstant.MethodType(original.getParameterTypes(), original.getReturnType());
    }
}
