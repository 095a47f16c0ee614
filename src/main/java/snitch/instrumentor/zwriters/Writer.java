/*
 * Builds a Soot JimpleBody by writing statements, locals and traps straight into the body it
 * wraps, and close returns that body. Plain writes go through a swappable insertion procedure that
 * appends by default; WriterTemplate swaps it to place a block before a point and then restores
 * it. Bookmark units come from a Bookmarks registry and are removed from the body when the writer
 * is closed.
 */
package snitch.instrumentor.zwriters;

import java.util.function.BiConsumer;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

import snitch.instrumentor.values.ZSnitchLocal;
import snitch.instrumentor.zwriters.bookmarks.Bookmark;
import snitch.instrumentor.zwriters.bookmarks.Bookmarks;

import soot.Trap;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;

public final class Writer extends WriterTemplate<Writer, JimpleBody> {

    private final JimpleBody body;
    private final Bookmarks bookmarks;

    /**
     * Called by write for each statement, with this writer as the second argument; WriterTemplate
     * replaces it to redirect writes and then puts the previous one back.
     */
    private BiConsumer<Unit, WriterTemplate<?, ?>> insertionProcedure;

    public Writer() {
        this(Jimple.v().newBody());
    }

    public Writer(@NotNull JimpleBody body) {
        super(body);
        this.body = body;
        this.bookmarks = new Bookmarks();
        // Closing removes every registered bookmark unit, newest first. Procedures added later
        // through onClose run before this one, and the wrapped body is what close finally returns.
        onClose(w -> {
            for (Class<? extends Bookmark> bookmarkClass : bookmarks.getBookmarks().reversed()) {
                remove(bookmarks.getBookmarkUnit(bookmarkClass));
            }
            return w;
        });
        // Default procedure: append at the end of the unit chain, ignoring the writer argument.
        insertionProcedure = (u, template) ->
                this.body.getUnits().add(u);
    }

    @Override
    public JimpleBody getBody() {
        return body;
    }

    @Override
    protected Writer self() {
        return this;
    }

    @Override
    protected Unit registerBookmark(Class<? extends Bookmark> bookmark) {
        return bookmarks.newBookmark(bookmark);
    }

    @Override
    public Unit getBookmark(Class<? extends Bookmark> bookmark) {
        return bookmarks.getBookmarkUnit(bookmark);
    }

    @Override
    protected Unit getFirstStatement() {
        if (body.getUnits().isEmpty()) throw new IllegalStateException("The body is empty");
        return body.getUnits().getFirst();
    }

    @Override
    protected Unit getLastStatement() {
        if (body.getUnits().isEmpty()) throw new IllegalStateException("The body is empty");
        return body.getUnits().getLast();
    }

    @Override
    protected void write(Unit statement) {
        insertionProcedure.accept(statement, self());
    }

    @Override
    protected void prepend(Unit statement) {
        body.getUnits().addFirst(statement);
    }

    @Override
    public void prepend(Unit statement, Unit point) {
        body.getUnits().insertBefore(statement, point);
    }

    @Override
    protected void append(Unit statement) {
        body.getUnits().addLast(statement);
    }

    @Override
    public void append(Unit statement, Unit point) {
        body.getUnits().insertAfter(statement, point);
    }

    @Override
    protected void registerLocal(ZSnitchLocal local) {
        // A block that jumps back to itself sets its own flow local before the jump, and declares
        // it as a merge too: the local is registered once.
        if (!body.getLocals().contains(local))
            body.getLocals().add(local);
    }

    @Override
    protected void registerTrap(Trap trap) {
        body.getTraps().add(trap);
    }

    @Override
    public void delete(Unit statement) {
        body.getUnits().remove(statement);
    }

    @Override
    protected void delete(Unit statement, Function<Unit, Unit> target) {
        // Jumps aimed at the removed statement are first retargeted to target(statement). When the
        // body holds only this statement, the redirect is skipped and the statement is just
        // removed.
        if (body.getUnits().size() > 1) statement.redirectJumpsToThisTo(target.apply(statement));
        body.getUnits().remove(statement);
    }

    @Override
    protected void deleteAll() {
        // Empties units, locals and traps, but leaves the bookmark registry untouched.
        body.getUnits().clear();
        body.getLocals().clear();
        body.getTraps().clear();
    }

    @Override
    public BiConsumer<Unit, WriterTemplate<?, ?>> getInsertion() {
        return insertionProcedure;
    }

    @Override
    protected void setInsertion(BiConsumer<Unit, WriterTemplate<?, ?>> procedure) {
        insertionProcedure = procedure;
    }
}
