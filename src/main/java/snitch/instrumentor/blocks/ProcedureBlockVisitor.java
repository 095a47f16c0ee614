/*
 * Second dispatch level over head and tail procedure blocks; defaultCase throws
 * IllegalArgumentException unless overridden.
 */
package snitch.instrumentor.blocks;

public interface ProcedureBlockVisitor<P, R> {
    public R visitHeadProcedureBlock(HeadProcedureBlock headBlock, P p);

    public R visitTailProcedureBlock(TailProcedureBlock tailBlock, P p);

    public default R defaultCase(ProcedureBlock pb, P p) {
        throw new IllegalArgumentException();
    }
}
