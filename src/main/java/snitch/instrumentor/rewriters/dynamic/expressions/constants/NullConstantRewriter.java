/*
 * Rewrites the null literal into the null constant from SootConstant. The rewritten value takes
 * the current pc as its label, and no extra code is emitted on assignment.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.NullConstant;

/**
 * Rewrites {@link NullConstant}s.
 */
public class NullConstantRewriter
        extends UniformConstantRewriter<NullConstant> {

    public NullConstantRewriter(ModuledExpressionRewriter expressionRewriter, NullConstant constant, YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected NullConstant instantiateValue(NullConstant ignored) {
        // The original carries no data to copy, so the argument is ignored.
        return SootConstant.Null();
    }
}
