/*
 * Forwards every Writer operation to a wrapped writer, so that a subclass can set things up while
 * all storage stays in the wrapped writer. Methods that would return the wrapped writer return
 * this instead, which keeps chained calls on the wrapper.
 */
package snitch.instrumentor.writers;

import java.util.Collection;
import java.util.function.BiFunction;
import java.util.function.Consumer;
import java.util.function.Function;

import soot.Local;
import soot.Trap;
import soot.Unit;
import soot.jimple.JimpleBody;
import soot.util.Chain;

public abstract class ConfiguredWriter
    extends Writer {

    /**
     * Holds all code, locals, traps, the insertion function and the closing procedure; the wrapper
     * keeps no writing state of its own.
     */
    private final Writer baseWriter;

    public ConfiguredWriter(Writer baseWriter) {
        this.baseWriter = baseWriter;
    }

    public Writer setTrapBeginUnit(Unit u) {
        baseWriter.setTrapBeginUnit(u);
        return this;
    }

    public Writer removeTrapBeginUnit() {
        baseWriter.removeTrapBeginUnit();
        return this;
    }

    public Unit getTrapBeginUnit() {
        return baseWriter.getTrapBeginUnit();
    }

    public Unit getFirst() {
        return baseWriter.getFirst();
    }

    public Unit getLast() {
        return baseWriter.getLast();
    }

    public Writer clear() {
        baseWriter.clear();
        return this;
    }

    public Writer trap(Trap t) {
        baseWriter.trap(t);
        return this;
    }

    public Writer traps(Chain<Trap> ts) {
        baseWriter.traps(ts);
        return this;
    }

    public Writer var(Local var) {
        baseWriter.var(var);
        return this;
    }

    public Writer vars(Collection<? extends Local> vars) {
        baseWriter.vars(vars);
        return this;
    }

    /**
     * The function is stored and applied in the base writer. When $(Unit) forwards, the base calls
     * it with itself as the writer argument, not with this wrapper.
     */
    public Writer setStdInsertion(BiFunction<Unit, Writer, Writer> insertion) {
        baseWriter.setStdInsertion(insertion);
        return this;
    }

    public BiFunction<Unit, Writer, Writer> getStdInsertion() {
        return baseWriter.getStdInsertion();
    }

    public Writer $(Unit instruction) {
        baseWriter.$(instruction);
        return this;
    }

    /**
     * The procedure is applied by the base writer, so it receives the base rather than this
     * wrapper; its return value is dropped and this is returned.
     */
    public Writer $(Function<Writer, Writer> procedure) {
        baseWriter.$(procedure);
        return this;
    }

    public Writer $(Local l, Unit instruction) {
        baseWriter.$(l, instruction);
        return this;
    }

    public Writer $(Local l, Function<Writer, Writer> procedure) {
        baseWriter.$(l, procedure);
        return this;
    }

    public Writer $first(Unit instruction) {
        baseWriter.$first(instruction);
        return this;
    }

    public Writer $last(Unit instruction) {
        baseWriter.$last(instruction);
        return this;
    }

    public Writer $after(Unit instruction, Unit point) {
        baseWriter.$after(instruction, point);
        return this;
    }

    /**
     * Forwarded whole, so the placeholder and the swap of the insertion function both happen
     * inside the base writer.
     */
    public Writer $after(Function<Writer, Writer> procedure, Unit point) {
        baseWriter.$after(procedure, point);
        return this;
    }

    public Writer $before(Unit instruction, Unit point) {
        baseWriter.$before(instruction, point);
        return this;
    }

    public Writer $before(Function<Writer, Writer> procedure, Unit point) {
        baseWriter.$before(procedure, point);
        return this;
    }

    public Writer $remove(Unit instruction) {
        baseWriter.$remove(instruction);
        return this;
    }

    public Writer $remove(Unit instruction, Function<Unit, Unit> targetProvider) {
        baseWriter.$remove(instruction, targetProvider);
        return this;
    }

    public Writer $replace(Unit instruction, Unit old) {
        baseWriter.$replace(instruction, old);
        return this;
    }

    public Writer $$(Chain<Unit> instructions) {
        baseWriter.$$(instructions);
        return this;
    }

    public Writer $$before(Chain<Unit> instructions, Unit point) {
        baseWriter.$$before(instructions, point);
        return this;
    }

    public Writer $$after(Chain<Unit> instructions, Unit point) {
        baseWriter.$$after(instructions, point);
        return this;
    }

    /**
     * When the procedure runs, its argument is the base writer, because the base's onScopeClose
     * passes itself.
     */
    public Writer setClosingProcedure(Consumer<Writer> procedure) {
        baseWriter.setClosingProcedure(procedure);
        return this;
    }

    public Writer appendToClosingProcedure(Consumer<Writer> procedure) {
        baseWriter.appendToClosingProcedure(procedure);
        return this;
    }

    /**
     * Runs only the base's closing procedure; no closed flag is set here, because close is not
     * declared on Writer.
     */
    public void onScopeClose() {
        baseWriter.onScopeClose();
    }

    /**
     * These package-private chains are reached through the base writer, so code in this package
     * sees the same units, locals and traps as the base.
     */
    Chain<Unit> code() {
        return baseWriter.code();
    }

    Chain<Local> vars() {
        return baseWriter.vars();
    }

    Chain<Trap> traps() {
        return baseWriter.traps();
    }

    /**
     * Returns the base writer's body.
     */
    public JimpleBody cloze() {
        return baseWriter.cloze();
    }
}
