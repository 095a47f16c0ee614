package snitch.instrumentor.analyses.context;

import java.util.Set;

import snitch.instrumentor.annotations.EntityAnnotation;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.utils.StringUtils;
import snitch.utils.Symbol;

/**
 * Annotation tying code units to a fraction of control flow, with its own pc label.
 */
public abstract class Flow implements EntityAnnotation {
    /**
     * Stores the flow ID i.e.: associates an ID to a fraction.
     */
    protected final Symbol id;
    /**
     * Stores the current flow local security label (aka $pc).
     */
    protected YSecurityLabel flowLocal;

    protected Flow(Symbol id) {
        // The default label is "pc$" followed by the id.
        this(id, new YSecurityLabel("pc$" + id.toString()));
    }

    protected Flow(Symbol id, YSecurityLabel local) {
        this.id = id;
        this.flowLocal = local;
    }

    public Symbol getId() {
        return this.id;
    }

    public abstract Set<Flow> getParents();

    /**
     * A join: a flow of several parents, which every edge into its blocks sets. The root flow of
     * an exception handler is none: its head reads the pc from the monitor.
     */
    public boolean isJoin() {
        return this.getParents().size() > 1;
    }

    /**
     * Hashes the resolved id from getId, so a subclass that resolves its id differently changes
     * the hash too.
     */
    @Override
    public final int hashCode() {
        return this.getId().hashCode();
    }

    @Override
    public final Class<?> getAnnotationType() {
        return Flow.class;
    }

    @Override
    public String toString() {
        return this.getId() + "(" + StringUtils.collectionToString(this.getParents().stream().map(Flow::getId).toList()) + ")";
    }

    @Override
    public boolean equals(Object obj) {
        // Equal when ids match and both hold the same set of parents, compared by the parents' own
        // equals.
        if (obj instanceof Flow o && this.getId().equals(o.getId())) {
            return areFlowsEqual(this, o);
        }
        return false;
    }

    private static boolean areFlowsEqual(Flow f0, Flow f1) {
        var parents0 = f0.getParents();
        var parents1 = f1.getParents();

        if(parents0.size() != parents1.size()) {
            return false;
        }
        else {
            for (var f : parents0) {
                if (!parents1.contains(f)) {
                    return false;
                }
            }
            return true;
        }
    }

    public YSecurityLabel getFlowLocal() {
        return flowLocal;
    }

    /**
     * The pc of the branches that a block of this flow begins: the flow local of every flow that
     * holds a share of this one alone.
     */
    public YSecurityLabel getBranchLocal() {
        return flowLocal;
    }

    void setFlowLocal(YSecurityLabel local) {
        this.flowLocal = local;
    }

    public FlowKey getKey() {
        return this.getUniqueKey();
    }

    FlowKey getUniqueKey() {
        return new FlowKey(this.id, this);
    }
}
