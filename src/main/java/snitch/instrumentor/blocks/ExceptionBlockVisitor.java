/*
 * Second dispatch level over head and tail exception blocks; defaultCase throws
 * IllegalArgumentException unless overridden.
 */
package snitch.instrumentor.blocks;

public interface ExceptionBlockVisitor<P, R> {
    public R visitHeadExceptionBlock(HeadExceptionBlock headBlock, P p);

    public R visitTailExceptionBlock(TailExceptionBlock tailBlock, P p);

    public default R defaultCase(ExceptionBlock eb, P p) {
        throw new IllegalArgumentException();
    }
}
