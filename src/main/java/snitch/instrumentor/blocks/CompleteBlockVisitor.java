package snitch.instrumentor.blocks;

/**
 * Template BasicBlockVisitor that forwards procedure and exception blocks
 * to the matching specialised accept() method.
 */
public abstract class CompleteBlockVisitor<P, R> implements
        BasicBlockVisitor<P, R>, ProcedureBlockVisitor<P, R>, ExceptionBlockVisitor<P, R> {

    @Override
    public R visitProcedureBlock(ProcedureBlock pb, P p) {
        // The cast picks the ProcedureBlockVisitor overload of accept. This class implements both
        // visitor types, so the call is ambiguous without it.
        return pb.accept((ProcedureBlockVisitor<P, R>) this, p);
    }

    @Override
    public final R visitExceptionBlock(ExceptionBlock eb, P p) {
        // Final, unlike the procedure case, so exception blocks always go on to the head or tail
        // visit method.
        return eb.accept((ExceptionBlockVisitor<P, R>) this, p);
    }
}
