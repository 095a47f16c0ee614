/*
 * Base for writers that wrap another writer. Every body operation, from writing, prepending,
 * appending and deleting statements to registering locals, traps and bookmarks, is forwarded to
 * the wrapped writer. Chains of wrappers therefore share the innermost writer's body, bookmarks
 * and insertion procedure.
 */
package snitch.instrumentor.zwriters;

import java.util.function.BiConsumer;
import java.util.function.Function;

import snitch.instrumentor.values.ZSnitchLocal;
import snitch.instrumentor.zwriters.bookmarks.Bookmark;

import soot.Trap;
import soot.Unit;
import soot.jimple.JimpleBody;

abstract class WrappedWriter<W extends WrappedWriter<W, R>, R extends WriterTemplate<R, ?>> extends WriterTemplate<W, R> {

    /**
     * The writer every operation below is forwarded to; it is also passed to the parent
     * constructor.
     */
    private final R wrapped;

    public WrappedWriter(R wrappedWriter) {
        super(wrappedWriter);
        this.wrapped = wrappedWriter;
    }

    @Override
    public JimpleBody getBody() {
        return wrapped.getBody();
    }

    @Override
    protected Unit registerBookmark(Class<? extends Bookmark> bookmark) {
        return wrapped.registerBookmark(bookmark);
    }

    @Override
    public Unit getBookmark(Class<? extends Bookmark> bookmark) {
        return wrapped.getBookmark(bookmark);
    }

    @Override
    protected Unit getFirstStatement() {
        return wrapped.getFirstStatement();
    }

    @Override
    protected Unit getLastStatement() {
        return wrapped.getLastStatement();
    }

    @Override
    protected void write(Unit statement) {
        wrapped.write(statement);
    }

    @Override
    protected void prepend(Unit statement) {
        wrapped.prepend(statement);
    }

    @Override
    public void prepend(Unit statement, Unit point) {
        wrapped.prepend(statement, point);
    }

    @Override
    protected void append(Unit statement) {
        wrapped.append(statement);
    }

    @Override
    public void append(Unit statement, Unit point) {
        wrapped.append(statement, point);
    }

    @Override
    protected void registerLocal(ZSnitchLocal local) {
        wrapped.registerLocal(local);
    }

    @Override
    protected void registerTrap(Trap trap) {
        wrapped.registerTrap(trap);
    }

    @Override
    public void delete(Unit statement) {
        wrapped.delete(statement);
    }

    @Override
    protected void delete(Unit statement, Function<Unit, Unit> target) {
        wrapped.delete(statement, target);
    }

    @Override
    protected void deleteAll() {
        wrapped.deleteAll();
    }

    @Override
    public BiConsumer<Unit, WriterTemplate<?, ?>> getInsertion() {
        // Returns the wrapped writer's getStdInsertion result rather than its getInsertion, unlike
        // the other members, which each call the same-named method.
        return wrapped.getStdInsertion();
    }

    @Override
    protected void setInsertion(BiConsumer<Unit, WriterTemplate<?, ?>> procedure) {
        wrapped.setInsertion(procedure);
    }
}
