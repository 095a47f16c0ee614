/*
 * Procedure block variant whose only added behaviour is dispatching to visitTailProcedureBlock.
 */
package snitch.instrumentor.blocks;

import javax.annotation.Nonnull;

import snitch.utils.Symbol;

public class TailProcedureBlock extends ProcedureBlock {

    public TailProcedureBlock(@Nonnull Symbol id) {
        super(id);
    }

    @Override
    public <P, R> R accept(ProcedureBlockVisitor<P, R> v, P p) {
        return v.visitTailProcedureBlock(this, p);
    }
}
