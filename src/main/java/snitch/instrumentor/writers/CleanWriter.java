/*
 * Writes directly into a Jimple body: units go into the body's unit chain, and locals and traps go
 * into its own chains. Each unit given to $ passes through a replaceable insertion function that
 * appends at the end by default. The procedure overloads of $before and $after swap that function
 * for a while, so that a whole procedure lands at one point. A closing procedure runs once, when
 * close is called; calling close a second time throws.
 */
package snitch.instrumentor.writers;

import java.util.Collection;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import snitch.instrumentor.utils.utils.JimpleStatements;

import soot.Local;
import soot.Trap;
import soot.Unit;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;
import soot.util.Chain;

public class CleanWriter
    extends Writer {
    /**
     * The body being edited; every code, vars and traps call reaches its chains.
     */
    final JimpleBody body;
    @SuppressWarnings("FieldCanBeLocal")
    private final static String EXCEPTION_MSG = "Builder already closed.";
    private final static String EMPTY_EXCEPTION_MSG = "The code block is empty.";
    private boolean closed;
    /**
     * Callbacks run by onScopeClose, combined in the order they were appended; null until one is
     * set.
     */
    private Consumer<Writer> onClose;
    /**
     * Decides where $(Unit) places a unit. It receives the unit and this writer, and returns the
     * writer to chain on.
     */
    private BiFunction<Unit, Writer, Writer> std;
    /**
     * Unit recorded as the trap start by setTrapBeginUnit; null until that is called.
     */
    private Unit trapBegin;

    /**
     * Starts from a fresh, empty body made by Jimple.
     */
    public CleanWriter() {
        this(Jimple.v()
                   .newBody());
    }

    public CleanWriter(JimpleBody body) {
        this.body = body;
        closed = false;
        // The default insertion appends each unit at the end of the chain.
        std = (u, b) -> b.$last(u);
    }

    public final boolean isClosed() {
        return closed;
    }

    /**
     * The closing procedure runs before closed is set, so isClosed still reports false while it
     * executes, and if it throws, the writer stays open.
     */
    public final void close() {
        if (isClosed()) throw new IllegalStateException(EXCEPTION_MSG);
        onScopeClose();
        closed = true;
    }

    protected Chain<Unit> code() {
        return body.getUnits();
    }

    protected Chain<Local> vars() {
        return body.getLocals();
    }

    protected Chain<Trap> traps() {
        return body.getTraps();
    }

    public JimpleBody getBody() {
        return body;
    }

    /**
     * Records u and then inserts it through the standard insertion, so where it lands depends on
     * the insertion function in force at that moment.
     */
    public Writer setTrapBeginUnit(Unit u) {
        trapBegin = u;
        return $(u);
    }

    public CleanWriter removeTrapBeginUnit() {
        /* The unit following the removed one becomes the new trap begin. */
        try {
            return this;
        } finally {
            // The successor is read before the removal, because once the unit is gone it can no
            // longer be asked for its neighbour.
            final Unit nextTrapBegin = code().getSuccOf(trapBegin);
            code().remove(trapBegin);
            trapBegin = nextTrapBegin;
        }
    }

    public Unit getTrapBeginUnit() {
        return trapBegin;
    }

    public Unit getFirst() {
        // Fails with a clear message instead of relying on how the chain behaves when it is empty.
        if (code().isEmpty()) throw new IllegalStateException(EMPTY_EXCEPTION_MSG);
        return code().getFirst();
    }

    public Unit getLast() {
        if (code().isEmpty()) throw new IllegalStateException(EMPTY_EXCEPTION_MSG);
        return code().getLast();
    }

    /**
     * Removes only the units; locals and traps stay in the body.
     */
    public CleanWriter clear() {
        code().clear();
        return this;
    }

    public CleanWriter trap(Trap t) {
        traps().add(t);
        return this;
    }

    public CleanWriter traps(Chain<Trap> ts) {
        traps().addAll(ts);
        return this;
    }

    public CleanWriter var(Local var) {
        vars().add(var);
        return this;
    }

    public CleanWriter vars(Collection<? extends Local> vars) {
        vars().addAll(vars);
        return this;
    }

    /**
     * Every later $(Unit), $$ call and unit placed by a procedure uses the new function until it
     * is replaced again.
     */
    public Writer setStdInsertion(BiFunction<Unit, Writer, Writer> insertion) {
        std = insertion;
        return this;
    }

    public BiFunction<Unit, Writer, Writer> getStdInsertion() {
        return std;
    }

    public Writer $(Function<Writer, Writer> procedure) {
        return procedure.apply(this);
    }

    /**
     * Goes through std, so by default the unit is added at the end, but a temporary override may
     * put it elsewhere.
     */
    public Writer $(Unit instruction) {
        return std.apply(instruction, this);
    }

    public CleanWriter $first(Unit instruction) {
        code().addFirst(instruction);
        return this;
    }

    public CleanWriter $last(Unit instruction) {
        code().addLast(instruction);
        return this;
    }

    public CleanWriter $after(Unit instruction, Unit point) {
        code().insertAfter(instruction, point);
        return this;
    }

    /**
     * Each unit is inserted before a no-op placeholder that sits right after point, which keeps
     * the units in order. For example, with point P and units a then b, the chain reads P a b
     * placeholder, and then the placeholder is removed. The earlier insertion function is restored
     * at the end.
     */
    public Writer $after(Function<Writer, Writer> procedure, Unit point) {
        BiFunction<Unit, Writer, Writer> insertion = this.getStdInsertion();
        Unit placeholder = JimpleStatements.NoOp();
        return $after(placeholder, point).setStdInsertion((u, b) -> b.$before(u, placeholder))
                                         .$(procedure)
                                         .$remove(placeholder)
                                         .setStdInsertion(insertion);
    }

    public CleanWriter $before(Unit instruction, Unit point) {
        code().insertBefore(instruction, point);
        return this;
    }

    /**
     * No placeholder is needed here, because inserting each unit before point already keeps them
     * in order: a then b gives a b point.
     */
    public Writer $before(Function<Writer, Writer> procedure, Unit point) {
        BiFunction<Unit, Writer, Writer> insertion = this.getStdInsertion();
        return setStdInsertion((u, b) -> b.$before(u, point)).$(procedure)
                                                             .setStdInsertion(insertion);
    }

    public CleanWriter $remove(Unit instruction) {
        code().remove(instruction);
        return this;
    }

    public CleanWriter $remove(Unit instruction, Function<Unit, Unit> targetProvider) {
        /* Jumps to the removed unit are redirected to the provided target first. */
        instruction.redirectJumpsToThisTo(targetProvider.apply(instruction));
        return $remove(instruction);
    }

    /**
     * The new unit goes in before old, and jumps aimed at old are moved onto the new unit before
     * old is removed, so branches still land at the same spot.
     */
    public CleanWriter $replace(Unit instruction, Unit old) {
        return $before(instruction, old).$remove(old, oldInstruction -> instruction);
    }

    /**
     * Each unit goes through $ and so through the current insertion, unlike $$before and $$after,
     * which insert the whole chain at a fixed point.
     */
    public CleanWriter $$(Chain<Unit> instructions) {
        for (Unit u : instructions)
            $(u);
        return this;
    }

    public CleanWriter $$before(Chain<Unit> instructions, Unit point) {
        code().insertBefore(instructions, point);
        return this;
    }

    public CleanWriter $$after(Chain<Unit> instructions, Unit point) {
        code().insertAfter(instructions, point);
        return this;
    }

    /**
     * Adds the local to the body before writing the unit.
     */
    public Writer $(Local l, Unit instruction) {
        return var(l).$(instruction);
    }

    public Writer $(Local l, Function<Writer, Writer> procedure) {
        return var(l).$(procedure);
    }

    public Writer setClosingProcedure(Consumer<Writer> procedure) {
        onClose = procedure;
        return this;
    }

    public Writer appendToClosingProcedure(Consumer<Writer> procedure) {
        // Procedures run in the order they were appended: the first one set runs first.
        return setClosingProcedure(onClose == null ? procedure : onClose.andThen(procedure));
    }

    /**
     * Does nothing when no closing procedure has been set.
     */
    public final void onScopeClose() {
        if (onClose != null) onClose.accept(this);
    }

    /**
     * Returns the body without closing the writer; the closed flag and the closing procedure are
     * left untouched.
     */
    public JimpleBody cloze() {
        return body;
    }
}
