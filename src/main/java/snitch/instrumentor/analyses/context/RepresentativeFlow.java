/*
 * Stands for a set of parent flows under a fresh symbol; the given set is stored as passed, not
 * copied.
 */
package snitch.instrumentor.analyses.context;

import java.util.Set;

import snitch.utils.Symbol;

class RepresentativeFlow extends Flow {

    final Set<Flow> parents;

    public RepresentativeFlow(Set<Flow> representing) {
        super(new Symbol());
        this.parents = representing;
    }

    @Override
    public Set<Flow> getParents() {
        return this.parents;
    }
}
