/*
 * Exception block variant whose only added behaviour is dispatching to visitTailExceptionBlock.
 */
package snitch.instrumentor.blocks;

import javax.annotation.Nonnull;

import snitch.utils.Symbol;

public class TailExceptionBlock extends ExceptionBlock {

    public TailExceptionBlock(@Nonnull Symbol id) {
        super(id);
    }

    @Override
    public <P, R> R accept(ExceptionBlockVisitor<P, R> v, P p) {
        return v.visitTailExceptionBlock(this, p);
    }
}
