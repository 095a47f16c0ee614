/*
 * Exception-kind block tagged "EB" in toString; its final accept sends any BasicBlockVisitor to
 * visitExceptionBlock, and subclasses pick the concrete ExceptionBlockVisitor method.
 */
package snitch.instrumentor.blocks;

import javax.annotation.Nonnull;

import snitch.utils.Symbol;

public abstract class ExceptionBlock extends BasicBlock {

    public static final String TYPE_ID = "EB";

    public ExceptionBlock(@Nonnull Symbol id) {
        super(id);
    }

    @Override
    protected String typeId() {
        return ExceptionBlock.TYPE_ID;
    }

    @Override
    public final <P, R> R accept(BasicBlockVisitor<P, R> v, P p) {
        return v.visitExceptionBlock(this, p);
    }

    public abstract <P, R> R accept(ExceptionBlockVisitor<P, R> v, P p);
}
