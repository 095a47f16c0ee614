/*
 * Rewrites a class literal into a SmartClassConstant. Its value becomes the operand, and its
 * initialization code is emitted through extra(), after the pc label is stored and before the
 * value is stored.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.constants;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SmartClassConstant;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.Value;
import soot.jimple.ClassConstant;

public class ClassConstantRewriter extends ConstantRewriter<ClassConstant, Value> {

    /**
     * Must keep no initializer, because instantiateValue assigns it from ConstantRewriter's
     * constructor before this class's field initializers run, and an initializer would then reset
     * it.
     */
    private SmartClassConstant rewrittenConstant;

    public ClassConstantRewriter(ModuledExpressionRewriter expressionRewriter, ClassConstant constant,
                                 YSecurityLabel pc) {
        super(expressionRewriter, constant, pc);
    }

    @Override
    protected Value instantiateValue(ClassConstant constant) {
        rewrittenConstant = SootConstant.Class(constant.toSootType());
        return rewrittenConstant.getValue();
    }

    @Override
    protected Writing<OmniWriter, OmniWriter> extra() {
        // Depends on instantiateValue having already run in the constructor.
        return rewrittenConstant.initialize();
    }
}
