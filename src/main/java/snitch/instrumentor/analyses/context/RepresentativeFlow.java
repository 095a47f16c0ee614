package snitch.instrumentor.analyses.context;

import java.util.HashSet;
import java.util.Set;

import snitch.utils.Symbol;

/**
 * Stands for a set of flows merged into one equation.
 */
class RepresentativeFlow extends Flow {

    final Set<Flow> parents;

    public RepresentativeFlow(Set<Flow> representing) {
        super(new Symbol());
        this.parents = representing;
    }

    /**
     * A copy, hashed anew: a flow's hash follows its id, which changes when its own equation is
     * replaced by a representative after this one was built (the head of a loop of one block is
     * its own parent).
     */
    @Override
    public Set<Flow> getParents() {
        return new HashSet<>(this.parents);
    }
}
