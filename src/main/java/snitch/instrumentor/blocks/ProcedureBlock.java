/*
 * Procedure-kind block tagged "PB" in toString; its final accept sends any BasicBlockVisitor to
 * visitProcedureBlock, and subclasses pick the concrete ProcedureBlockVisitor method.
 */
package snitch.instrumentor.blocks;

import javax.annotation.Nonnull;

import snitch.utils.Symbol;

public abstract class ProcedureBlock extends BasicBlock {

    private static final String TYPE_ID = "PB";

    public ProcedureBlock(@Nonnull Symbol id) {
        super(id);
    }

    @Override
    protected String typeId() {
        return ProcedureBlock.TYPE_ID;
    }

    @Override
    public final <P, R> R accept(BasicBlockVisitor<P, R> v, P p) {
        return v.visitProcedureBlock(this, p);
    }

    public abstract <P, R> R accept(ProcedureBlockVisitor<P, R> v, P p);
}
