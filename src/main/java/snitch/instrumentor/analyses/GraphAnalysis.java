/*
 * Holds an analysis's input graph and its result of type R. The constructor rejects a graph with
 * no roots by throwing RootlessGraphException. Subclasses call doAnalysis, which passes all roots
 * to analyze, and store their outcome with setResults.
 */
package snitch.instrumentor.analyses;

import java.util.Collection;

import javax.annotation.Nonnull;

import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;

public abstract class GraphAnalysis<V, R> {
    private R results;
    private final WeaklyConnectedGraph<V> g;

    public GraphAnalysis(@Nonnull WeaklyConnectedGraph<V> g) {
        final Collection<Node<V>> roots = g.getRoots();
        assert roots != null;
        if (roots.isEmpty()) {
            throw new RootlessGraphException();
        }
        this.g = g;
    }

    public R getResults() {
        return this.results;
    }

    protected void setResults(R result) {
        this.results = result;
    }

    public WeaklyConnectedGraph<V> getGraph() {
        return this.g;
    }

    /**
     * The constructor does not call this, so a subclass runs it after its own fields are set, as
     * BlockAnalysis does.
     */
    protected void doAnalysis() {
        this.analyze(this.g.getRoots());
    }

    protected abstract void analyze(Collection<Node<V>> roots);
}
