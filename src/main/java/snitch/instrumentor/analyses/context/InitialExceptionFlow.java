/*
 * Starts an exception handler's walk. Its parents are the flows of the blocks that throw into the
 * handler, added through addParent, yet it never reports itself as a join.
 */
package snitch.instrumentor.analyses.context;

import java.util.HashSet;
import java.util.Set;

import snitch.utils.Symbol;

class InitialExceptionFlow extends Flow {

    private final Set<Flow> parents = new HashSet<>();

    public InitialExceptionFlow() {
        super(new Symbol());
    }

    public void addParent(Flow parent) {
        this.parents.add(parent);
    }

    @Override
    public Set<Flow> getParents() {
        return this.parents;
    }

    @Override
    public boolean isJoin() {
        return false;
    }
}
