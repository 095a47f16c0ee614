package snitch.instrumentor.writers;

import snitch.instrumentor.utils.utils.JimpleStatements;

import soot.Unit;

public class DefaultWriter
    extends ConfiguredWriter {
    public DefaultWriter() {
        super(new CleanWriter());
        configure();
    }

    /* Two no-op sentinels bracket the code; new units go before the last one and both are removed on close. */
    final void configure() {
        final Unit first = JimpleStatements.NoOp();
        final Unit last = JimpleStatements.NoOp();
        // Insertion and close use the sentinels themselves, so a unit added with $first or $last
        // stays outside them and is kept on close.
        $first(first).$last(last)
                     .setStdInsertion((u, b) -> b.$before(u, last))
                     .appendToClosingProcedure(builder -> builder.$remove(first, code()::getSuccOf)
                                                                 .$remove(last, code()::getPredOf));
    }
}
