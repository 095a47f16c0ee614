/*
 * Visitor over procedure and exception blocks; defaultCase throws IllegalArgumentException unless
 * overridden.
 */
package snitch.instrumentor.blocks;

public interface BasicBlockVisitor<P, R> {
    public R visitProcedureBlock(ProcedureBlock pb, P p);

    public R visitExceptionBlock(ExceptionBlock eb, P p);

    public default R defaultCase(BasicBlock b, P p) {
        throw new IllegalArgumentException();
    }
}
