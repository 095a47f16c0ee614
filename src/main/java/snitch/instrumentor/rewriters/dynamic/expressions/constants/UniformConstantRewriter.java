package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.jimple.Constant;

/**
 * A rewritten {@link Constant} whose rewritten value has the same type as the original constant.
 */
abstract class UniformConstantRewriter<T extends Constant> extends ConstantRewriter<T, T> {

    /**
     * Input and output share the type T, so the rewritten value has the original constant's own
     * type.
     */
    protected UniformConstantRewriter(ModuledExpressionRewriter expressionRewriter, T constant, YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }
}
