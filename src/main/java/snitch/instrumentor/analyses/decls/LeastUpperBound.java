package snitch.instrumentor.analyses.decls;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import snitch.utils.graph.Node;
import snitch.utils.graph.traversers.NodeState;
import snitch.utils.graph.traversers.PrunedDepthFirstTraverser;
import snitch.utils.pointers.Pointer;

/**
 * This class aggregates essential common functionality relative to the problem of explicitly
 * discovering Least Upper Bounds.<br/>
 * The functionality is coded with a generic predecessor discovery algorithm.<br/>
 *
 * @param <T> parameter type of node values.
 */
class LeastUpperBound<T> {
    private static final String NO_LEAST_UPPER_BOUND_MSG = "Could not find a least upper bound between <%s> and <%s>.";

    /**
     * INIT records the first ascending path from the start node as the candidate chain. UPPING
     * means the walk last rejoined known nodes. DOWNING means it has explored fresh nodes since
     * then.
     */
    private enum State {
        INIT,           // Initial, when the first push happens.
        BAD_START,      // When we have encountered an already discovered node before the INIT to UPPING transition.
        UPPING,
        DOWNING,
        BAD_TERMINATION // This is an error: could not process the collection of nodes we were given.
    }

    private final Function<Node<T>, Iterator<Node<T>>> predecessorsFunction;

    private final Pointer<State> state;
    private final Map<Node<T>, NodeState> traverserState;
    private final Set<Node<T>> inPath;
    private final LinkedList<Node<T>> suffix;
    private final Set<Node<T>> backedOff;

    public LeastUpperBound(Function<Node<T>, Iterator<Node<T>>> predecessorsFunction) {
        this.predecessorsFunction = predecessorsFunction;
        state = new Pointer<>(State.INIT);
        traverserState = new HashMap<>();
        inPath = new HashSet<>();
        suffix = new LinkedList<>();
        backedOff = new HashSet<>();
    }

    /**
     * traverserState, suffix and inPath persist across both calls in find, so the second start
     * only adds to what the first discovered. Returns false when a fresh branch ended without
     * rejoining known nodes.
     */
    private boolean process(Node<T> root) {
        PrunedDepthFirstTraverser<T> t = new PrunedDepthFirstTraverser<>(traverserState);
        t.onPushUnexplored(this::onPush)
                .onPopInPath(n -> this.onPop(t))
                .onDiscoverInPath(this::onRepeated)
                .onDiscoverProcessed(this::onRepeated)
                .traverse(predecessorsFunction, root);
        return state.getValue() != State.BAD_TERMINATION;
    }

    private void onPush(Node<T> n) {
        switch (state.getValue()) {
            // Falls through on purpose: a new push after a dead end resumes recording the
            // candidate path.
            case BAD_START:
                state.setValue(State.INIT);
            case INIT:
                suffix.addLast(n);
                inPath.add(n);
                break;
            case UPPING:
            case DOWNING:
                state.setValue(State.DOWNING);
                break;
            default:
                throw new IllegalStateException();
        }
    }

    private void onPop(PrunedDepthFirstTraverser<T> t) {
        switch (state.getValue()) {
            // The first path reached a root: the branches backed off on the way become unexplored
            // again, so that a later walk that meets them explores them and cuts where they rejoin.
            case INIT:
                state.setValue(State.UPPING);
                backedOff.forEach(traverserState::remove);
                break;
            // While in BAD_START, each pop removes the last candidate, backing the path off the
            // branch that hit a known node.
            case BAD_START:
                backedOff.add(suffix.getLast());
                inPath.remove(suffix.removeLast());
                break;
            // A fresh branch popped before meeting any known node reached a node with no
            // predecessors of its own, so no common upper bound exists and the traversal is
            // stopped.
            case DOWNING:
                state.setValue(State.BAD_TERMINATION);
                t.stop();
                break;
            case BAD_TERMINATION:
                throw new IllegalStateException();
            default:
                break;
        }
    }

    private void onRepeated(Node<T> n) {
        switch (state.getValue()) {
            case INIT:
            case BAD_START:
                state.setValue(State.BAD_START);
                break;
            case UPPING:
            case DOWNING:
                state.setValue(State.UPPING);
                // Rejoining at a node on the candidate path drops every candidate below it, since
                // those do not lie above this branch. Rejoining elsewhere only returns to UPPING.
                if (!inPath.contains(n))
                    break;

                while (!suffix.getFirst().equals(n))
                    inPath.remove(suffix.removeFirst());
                break;
            case BAD_TERMINATION:
                throw new IllegalStateException();
            default:
                break;
        }
    }

    /**
     * Returns the lowest remaining candidate, the first path node every explored branch rejoined.
     * Throws Error if either walk failed or no candidate remains.
     */
    public Node<T> find(Node<T> a, Node<T> b) {
        boolean ba = process(a), bb = process(b);
        if (!ba || !bb || suffix.isEmpty())
            throw new Error((NO_LEAST_UPPER_BOUND_MSG + "|" + ba + "|" + bb + "|" +suffix.isEmpty()).formatted(a.toString(), b.toString()));
        else
            try {
                return suffix.getFirst();
            } finally {
                // Cleared so the next find starts from INIT with no discovered nodes.
                state.setValue(State.INIT);
                inPath.clear();
                traverserState.clear();
                suffix.clear();
                backedOff.clear();
            }
    }
}
