/*
 * Procedure block variant whose only added behaviour is dispatching to visitHeadProcedureBlock.
 */
package snitch.instrumentor.blocks;

import javax.annotation.Nonnull;

import snitch.utils.Symbol;

public class HeadProcedureBlock extends ProcedureBlock {

    public HeadProcedureBlock(@Nonnull Symbol id) {
        super(id);
    }

    @Override
    public <P, R> R accept(ProcedureBlockVisitor<P, R> v, P p) {
        return v.visitHeadProcedureBlock(this, p);
    }
}
