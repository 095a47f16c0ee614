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
        // getLast is looked up on every insertion, so a unit added with $last becomes the new
        // insertion point; close removes whatever units are first and last at that time.
        $first(first).$last(last)
                     .setStdInsertion((u, b) -> b.$before(u, getLast()))
                     .appendToClosingProcedure(builder -> builder.$remove(code().getFirst(), code()::getSuccOf)
                                                                 .$remove(code().getLast(), code()::getPredOf));
    }
}
