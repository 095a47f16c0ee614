/*
 * Fluent base for writers that fill a Jimple body: subclasses implement the hooks that edit units,
 * locals, traps and bookmarks, and the final methods call them and return self() so calls chain.
 * Statements can go at the current insertion point, first, last, or before or after a unit,
 * singly, from a collection or iterator, or as a Writing block. Block placement swaps the
 * insertion procedure temporarily and uses nop placeholders. close runs the onClose chain to
 * produce the result R.
 */
package snitch.instrumentor.zwriters;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;

import snitch.instrumentor.values.ZSnitchLocal;
import snitch.instrumentor.zwriters.bookmarks.Bookmark;

import soot.Trap;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;

public abstract class WriterTemplate<W extends WriterTemplate<W, R>, R> {

    /**
     * Turns the finished writer into its result; it starts by returning the constructor's value,
     * and onClose adds steps in front of it.
     */
    private Function<W, R> closingProcedure;

    WriterTemplate(R result) {
        closingProcedure = _w -> result;
    }

    WriterTemplate(Supplier<R> result) {
        closingProcedure = _w -> result.get();
    }

    public abstract JimpleBody getBody();

    protected abstract W self();

    protected abstract Unit registerBookmark(Class<? extends Bookmark> bookmark);

    /**
     * In Writer the returned unit is only created and recorded, not inserted, so the caller writes
     * it where the marked section should be.
     */
    public final Unit bookmark(Class<? extends Bookmark> bookmark) {
        return registerBookmark(bookmark);
    }

    public abstract Unit getBookmark(Class<? extends Bookmark> bookmark);

    protected abstract void write(Unit statement);

    /**
     * Goes through the current insertion procedure, which appends unless a block placement has
     * redirected it.
     */
    public final W $(Unit statement) {
        write(statement);
        return self();
    }

    protected abstract void prepend(Unit statement);

    public final W $first(Unit statement) {
        prepend(statement);
        return self();
    }

    protected abstract void append(Unit statement);

    public final W $last(Unit statement) {
        append(statement);
        return self();
    }

    public abstract void prepend(Unit statement, Unit point);

    public final W $before(Unit statement, Unit point) {
        prepend(statement, point);
        return self();
    }

    public abstract void append(Unit statement, Unit point);

    public final W $after(Unit statement, Unit point) {
        append(statement, point);
        return self();
    }


    protected abstract Unit getFirstStatement();

    protected abstract Unit getLastStatement();

    public final Unit getFirst() {
        return getFirstStatement();
    }


    /**
     * A placeholder nop is written through the current insertion, the block is written before it
     * in order, then the placeholder is removed, e.g. body [a] with block x,y: [a, nop], then [a,
     * x, y, nop], then [a, x, y].
     */
    public final <T extends WriterTemplate<T, ?>> T $(Writing<W, T> writing) {
        Unit placeholder = Jimple.v().newNopStmt();
        return $(placeholder).$before(writing, placeholder).remove(placeholder);
    }

    public final <T extends WriterTemplate<T, ?>> T $first(Writing<W, T> writing) {
        // In Writer an empty body makes getFirstStatement throw IllegalStateException.
        return $before(writing, getFirstStatement());
    }

    public final <T extends WriterTemplate<T, ?>> T $last(Writing<W, T> writing) {
        return $after(writing, getLastStatement());
    }

    /**
     * Each $ inside the block inserts just before point, so statements keep their written order.
     * The saved procedure is restored on the writer the block returns, which need not be this one.
     */
    public final <T extends WriterTemplate<T, ?>> T $before(Writing<W, T> writing, Unit point) {
        BiConsumer<Unit, WriterTemplate<?, ?>> insertionProcedure = getStdInsertion();
        return writing.write(self().setStdInsertion((u, w) -> w.$before(u, point)))
                .setStdInsertion(insertionProcedure);
    }

    /**
     * Inserting each statement directly after point would reverse their order, so a placeholder
     * goes after point, the block is written before it, and the placeholder is removed.
     */
    public final <T extends WriterTemplate<T, ?>> T $after(Writing<W, T> writing, Unit point) {
        Unit placeholder = Jimple.v().newNopStmt();
        return $after(placeholder, point)
                .$before(writing, placeholder)
                .remove(placeholder);
    }

    public final W $(Collection<Unit> statements) {
        return $(statements.iterator());
    }

    public final W $first(Collection<Unit> statements) {
        return $first(statements.iterator());
    }

    public final W $last(Collection<Unit> statements) {
        return $last(statements.iterator());
    }

    public final W $before(Collection<Unit> statements, Unit point) {
        return $before(statements.iterator(), point);
    }

    public final W $after(Collection<Unit> statements, Unit point) {
        return $after(statements.iterator(), point);
    }

    /**
     * The iterator is consumed only when the block runs, and each unit goes through w.$ so it
     * follows whatever insertion procedure is active then.
     */
    private Writing<W, W> iteratorBasedInsertion(Iterator<Unit> iterator) {
        return w -> {
            while (iterator.hasNext()) w.$(iterator.next());
            return w;
        };
    }

    public final W $(Iterator<Unit> iterator) {
        return $(iteratorBasedInsertion(iterator));
    }

    public final W $first(Iterator<Unit> iterator) {
        return $first(iteratorBasedInsertion(iterator));
    }

    public final W $last(Iterator<Unit> iterator) {
        return $last(iteratorBasedInsertion(iterator));
    }

    public final W $before(Iterator<Unit> iterator, Unit point) {
        return $before(iteratorBasedInsertion(iterator), point);
    }

    public final W $after(Iterator<Unit> iterator, Unit point) {
        return $after(iteratorBasedInsertion(iterator), point);
    }


    protected abstract void registerLocal(ZSnitchLocal local);

    public final W var(ZSnitchLocal local) {
        registerLocal(local);
        return self();
    }

    public final W var(ZSnitchLocal... locals) {
        return var(Arrays.asList(locals));
    }

    public final W var(Collection<ZSnitchLocal> locals) {
        return var(locals.iterator());
    }

    public final W var(Iterator<ZSnitchLocal> iterator) {
        while (iterator.hasNext()) var(iterator.next());
        return self();
    }


    protected abstract void registerTrap(Trap trap);

    public final W trap(Trap trap) {
        registerTrap(trap);
        return self();
    }

    public final W trap(Collection<Trap> traps) {
        return trap(traps.iterator());
    }

    public final W trap(Iterator<Trap> iterator) {
        while (iterator.hasNext()) trap(iterator.next());
        return self();
    }


    /**
     * The new statement is placed after the old one, then the old one is removed and jumps to it
     * are redirected to the new one.
     */
    public final W replace(Unit newStatement, Unit oldStatement) {
        return $after(newStatement, oldStatement)
                .remove(oldStatement, _u -> newStatement);
    }

    public abstract void delete(Unit statement);

    protected abstract void delete(Unit statement, Function<Unit, Unit> target);

    protected abstract void deleteAll();

    public final W remove(Unit statement) {
        delete(statement);
        return self();
    }

    public final W remove(Unit statement, Function<Unit, Unit> target) {
        delete(statement, target);
        return self();
    }

    public final W clear() {
        deleteAll();
        return self();
    }

    /**
     * andThen puts the new procedure in front of the chain: the most recently added runs first and
     * the constructor's result step runs last.
     */
    public final W onClose(Function<W, W> procedure) {
        closingProcedure = procedure.andThen(closingProcedure);
        return self();
    }

    public final R close() {
        return closingProcedure.apply(self());
    }

    protected abstract BiConsumer<Unit, WriterTemplate<?, ?>> getInsertion();

    public final BiConsumer<Unit, WriterTemplate<?, ?>> getStdInsertion() {
        return getInsertion();
    }

    protected abstract void setInsertion(BiConsumer<Unit, WriterTemplate<?, ?>> procedure);

    public final W setStdInsertion(BiConsumer<Unit, WriterTemplate<?, ?>> procedure) {
        setInsertion(procedure);
        return self();
    }
}
