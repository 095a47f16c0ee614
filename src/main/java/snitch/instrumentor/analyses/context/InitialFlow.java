/*
 * Starts a procedure's walk: a flow with a fresh symbol and no parents.
 */
package snitch.instrumentor.analyses.context;

import java.util.Set;

import snitch.utils.Symbol;

class InitialFlow extends Flow {

    public InitialFlow() {
        super(new Symbol());
    }

    @Override
    public Set<Flow> getParents() {
        return Set.of();
    }
}
