/*
 * Records one Soot trap's begin, end and handler units. Each of those units gets a begin, end or
 * handler annotation that files this aggregator under the trap's exception class. A unit shared by
 * several traps keeps a single annotation of each kind, which gathers all of those traps.
 */
package snitch.instrumentor.annotations.unit;

import java.util.function.Supplier;

import soot.SootClass;
import soot.Trap;
import soot.Unit;

public class TrapAggregator {
    private final AnnotatedUnit begin, end, handler;
    private final SootClass exception;

    public TrapAggregator(Trap t) {
        // The exception must be set before any annotateUnit call, because each call files this
        // aggregator under it.
        exception = t.getException();
        begin = annotateUnit(t.getBeginUnit(), TrapBeginAnnotation.class, TrapBeginAnnotation::new);
        end = annotateUnit(t.getEndUnit(), TrapEndAnnotation.class, TrapEndAnnotation::new);
        handler = annotateUnit(t.getHandlerUnit(), TrapHandlerAnnotation.class, TrapHandlerAnnotation::new);
    }

    private <T extends TrapAnnotation> AnnotatedUnit annotateUnit(Unit u, Class<T> a, Supplier<T> ctor) {
        AnnotatedUnit au;
        TrapAnnotation ta;

        // Reuses the unit's existing holder and its annotation of type a when present. This way
        // traps on the same unit accumulate instead of overwriting one another.
        au = AnnotatedUnit.annotationsOf(u);
        if (au.hasAnnotations(a))
            ta = au.getAnnotations(a);
        else
            au.annotate(ta = ctor.get());

        ta.addTrap(exception, this);

        return au;
    }

    public AnnotatedUnit getBeginUnit() {
        return begin;
    }

    public AnnotatedUnit getEndUnit() {
        return end;
    }

    public AnnotatedUnit getHandlerUnit() {
        return handler;
    }

    public SootClass getExceptionClass() {
        return exception;
    }
}
