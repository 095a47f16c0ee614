/*
 * Rewrites a static call. Since there is no receiver, only the arguments are rewritten, and the
 * setup step asks the monitor to prepare a static call from the method's handle, the argument
 * labels and pc.
 */
package snitch.instrumentor.rewriters.dynamic.expressions.invokes;

import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.utils.utils.SootConstant;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.SootMethodRef;
import soot.jimple.Jimple;
import soot.jimple.LongConstant;
import soot.jimple.StaticInvokeExpr;

public class InvokeStaticRewriter extends InvokeRewriter<StaticInvokeExpr> {
    public InvokeStaticRewriter(
            ModuledExpressionRewriter expressionRewriter,
            StaticInvokeExpr staticInvoke,
            YSecurityLabel pc) {
        // Uses the constructor without a receiver, so base stays null and is never read by this
        // class.
        super(expressionRewriter, staticInvoke, pc);
    }

    @Override protected StaticInvokeExpr instantiateValue(SootMethodRef method) {
        // Built from the method reference and the rewritten arguments alone.
        return Jimple.v().newStaticInvokeExpr(method, argumentsValues);
    }

    @Override
    protected Writing<OmniWriter, OmniWriter> setupCall() {
        // The handle is looked up from the resolved method of the rebuilt call each time setup
        // code is written.
        LongConstant handle = SootConstant.Long(
                mEnv.getClassEnvironment().getProgramEnvironment().handleOf(value.getMethod()));
        // Unlike the instance case, no receiver label is passed.
        return $ -> $
                .monitor().ZprepareStaticCall(handle, argumentsLabels, pc)
                .close();
    }
}
