/*
 * Declares a chainable way to write a Jimple body. Mutators return a Writer for further calls, and
 * units are placed either by a replaceable standard insertion or at explicit points. Procedures of
 * type Function<Writer, Writer> bundle several writes into one step. The chain accessors are
 * package-private, so only writers in this package reach the raw storage.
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

@SuppressWarnings("RedundantThrows")
public abstract class Writer {
    public abstract Writer setTrapBeginUnit(Unit u);

    public abstract Writer removeTrapBeginUnit();

    public abstract Unit getTrapBeginUnit();

    public abstract Unit getFirst();

    public abstract Unit getLast();

    public abstract Writer clear();

    public abstract Writer trap(Trap t);

    public abstract Writer traps(Chain<Trap> ts);

    public abstract Writer var(Local var);

    public abstract Writer vars(Collection<? extends Local> vars);

    /**
     * The function receives a unit and a writer, performs the placement, and returns the writer to
     * continue with.
     */
    public abstract Writer setStdInsertion(BiFunction<Unit, Writer, Writer> insertion);

    public abstract BiFunction<Unit, Writer, Writer> getStdInsertion();

    public abstract Writer $(Unit instruction);

    public abstract Writer $(Function<Writer, Writer> procedure);

    public abstract Writer $(Local l, Unit instruction);

    public abstract Writer $(Local l, Function<Writer, Writer> procedure);

    public abstract Writer $first(Unit instruction);

    public abstract Writer $last(Unit instruction);

    public abstract Writer $after(Unit instruction, Unit point);

    public abstract Writer $after(Function<Writer, Writer> procedure, Unit point);

    public abstract Writer $before(Unit instruction, Unit point);

    public abstract Writer $before(Function<Writer, Writer> procedure, Unit point);

    public abstract Writer $remove(Unit instruction);

    public abstract Writer $remove(Unit instruction, Function<Unit, Unit> targetProvider);

    public abstract Writer $replace(Unit instruction, Unit old);

    public abstract Writer $$(Chain<Unit> instructions);

    public abstract Writer $$before(Chain<Unit> instructions, Unit point);

    public abstract Writer $$after(Chain<Unit> instructions, Unit point);

    public abstract Writer setClosingProcedure(Consumer<Writer> procedure);

    public abstract Writer appendToClosingProcedure(Consumer<Writer> procedure);

    /**
     * Runs the closing procedure set on the writer.
     */
    public abstract void onScopeClose();

    /**
     * Returns the body that was written.
     */
    public abstract JimpleBody cloze();

    abstract Chain<Unit> code();

    abstract Chain<Local> vars();

    abstract Chain<Trap> traps();
}
