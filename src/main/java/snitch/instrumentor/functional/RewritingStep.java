package snitch.instrumentor.functional;

import java.util.function.Function;

import soot.SootClass;

/**
 * A functional interface describing a modification performed on a
 * {@link SootClass}, returning the rewritten class.
 */
public interface RewritingStep extends Function<SootClass, SootClass> {}
