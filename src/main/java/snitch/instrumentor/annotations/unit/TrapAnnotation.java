/*
 * Groups the traps touching one unit by the exception class they catch. Subclasses only choose the
 * key the annotation is stored under.
 */
package snitch.instrumentor.annotations.unit;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import snitch.instrumentor.annotations.EntityAnnotation;

import soot.SootClass;

public abstract class TrapAnnotation implements EntityAnnotation {
    private final Map<SootClass, Set<TrapAggregator>> traps;

    protected TrapAnnotation() {
        traps = new HashMap<>();
    }

    public Map<SootClass, Set<TrapAggregator>> traps() {
        return traps;
    }

    public void addTrap(SootClass ex, TrapAggregator t) {
        Set<TrapAggregator> tries;

        // A set is created the first time an exception class appears. Adding the same aggregator
        // again leaves the set unchanged.
        if (traps.containsKey(ex))
            tries = traps.get(ex);
        else
            traps.put(ex, tries = new HashSet<>());

        tries.add(t);
    }
}
