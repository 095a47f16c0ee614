/*
 * Keys a flow's equation by symbol alone. Equality and hashing use only the id, so keys built from
 * different Flow objects that share a symbol match, and getFlow returns the flow this key was
 * built with.
 */
package snitch.instrumentor.analyses.context;

import java.util.Objects;

import snitch.utils.Symbol;

public class FlowKey {
    private final Symbol id;
    private final Flow   f;

    public FlowKey(Symbol id, Flow f) {
        this.id = id;
        this.f  = f;
    }

    public Flow getFlow() {
        return f;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof FlowKey other && Objects.equals(this.id, other.id);
    }

    @Override
    public String toString() {
        return this.id.toString();
    }
}
