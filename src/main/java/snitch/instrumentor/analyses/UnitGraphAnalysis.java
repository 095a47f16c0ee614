/*
 * Base for analyses over an AnnotatedUnitGraph. The constructor accepts only that type, so the
 * downcast in getUnitGraph always succeeds.
 */
package snitch.instrumentor.analyses;

import snitch.instrumentor.annotations.unit.AnnotatedUnit;

public abstract class UnitGraphAnalysis<R> extends GraphAnalysis<AnnotatedUnit, R> {
    public UnitGraphAnalysis(AnnotatedUnitGraph g) {
        super(g);
    }

    public AnnotatedUnitGraph getUnitGraph() {
        return (AnnotatedUnitGraph) this.getGraph();
    }
}
