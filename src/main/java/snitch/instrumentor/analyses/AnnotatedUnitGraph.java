package snitch.instrumentor.analyses;

import java.util.Iterator;

import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.annotations.unit.TrapAggregator;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;

import soot.Body;
import soot.Trap;
import soot.Unit;
import soot.UnitBox;

/**
 * Graph of a body's units: an edge from each unit to the next one when it falls through, and to
 * each of its targets when it branches.
 */
public class AnnotatedUnitGraph extends WeaklyConnectedGraph<AnnotatedUnit> {
    private final Body body;

    public AnnotatedUnitGraph(final Body body) {
        this.body = body;
        if (body.getUnits().size() <= 0)
            return;

        // next starts one unit ahead, so each processUnit call sees an adjacent pair, and the last
        // unit is seen with none after it, so its jumps (a loop's back edge) are added too; for 3
        // units the loop runs three times, for (u0,u1), (u1,u2) and (u2,-).
        Iterator<Unit> curr = body.getUnits().iterator();
        Iterator<Unit> next = body.getUnits().iterator();
        next.next();

        for (int i = 0; i < body.getUnits().size(); i++) {
            this.processUnit(curr, next);
        }

        for (Trap t : body.getTraps()) {
            this.processTrap(t);
        }
    }

    private void processUnit(Iterator<Unit> curr, Iterator<Unit> next) {
        var cu = AnnotatedUnit.annotationsOf(curr.next());
        Node<AnnotatedUnit> cun = cu.node();

        var nu = next.hasNext() ? AnnotatedUnit.annotationsOf(next.next()) : null;
        Node<AnnotatedUnit> nun = nu == null ? null : nu.node();

        /* Insert all statements in order. Insert nodes and insert their
         * respective edges */
        if (!this.contains(cun))
            this.insertNode(cun);

        // A unit that does not fall through gets no edge to the unit after it, though that unit is
        // still inserted as cun on the next pass.
        if (nun != null && cu.getUnit().fallsThrough()) {
            if (!this.contains(nun))
                this.insertNode(nun);

            this.connect(cun, nun);
        }

        /* Insert jump targets */
        if (cu.getUnit().branches()) {
            for (UnitBox tgtBox : cu.getUnit().getUnitBoxes()) {
                nu = AnnotatedUnit.annotationsOf(tgtBox.getUnit());
                nun = nu.node();

                if (!this.contains(nun))
                    this.insertNode(nun);

                this.connect(cun, nun);
            }
        }
    }

    private void processTrap(Trap t) {
        // Traps add no edges; each one only creates a TrapAggregator, and the reference is not
        // kept.
        new TrapAggregator(t);
    }

    public Body getBody() {
        return body;
    }
}
