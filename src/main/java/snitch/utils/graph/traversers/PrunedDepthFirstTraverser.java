package snitch.utils.graph.traversers;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import snitch.utils.graph.Node;

/**
 * Depth-first traversal that never expands a node twice. The node states live in a map owned by
 * the caller, so nodes processed by an earlier traversal sharing the map are not expanded again.
 * <br/>
 * Events: the root, then each successor of the node on top of the stack, is discovered. An
 * unexplored node is pushed (onPushUnexplored); a node in the path fires onDiscoverInPath (a
 * back edge); a processed node fires onDiscoverProcessed (a merge), also when it is the root. A
 * node whose successors are exhausted is popped (onPopInPath), then the traversal returns to the
 * node below it (onTouchInPath).
 * @param <T> The type of the node values.
 */
public class PrunedDepthFirstTraverser<T> {
  private record Frame<T>(Node<T> node, Iterator<Node<T>> successors) {
  }

  private final Map<Node<T>, NodeState> states;
  private Runnable initialization = () -> { };
  private Consumer<Node<T>> pushUnexplored = n -> { };
  private Consumer<Node<T>> popInPath = n -> { };
  private Consumer<Node<T>> touchInPath = n -> { };
  private Consumer<Node<T>> discoverInPath = n -> { };
  private Consumer<Node<T>> discoverProcessed = n -> { };
  private boolean stopped;

  /**
   * The traversal reads and writes states in place.
   */
  public PrunedDepthFirstTraverser(Map<Node<T>, NodeState> states) {
    this.states = states;
  }

  /**
   * Runs at the start of traverse, before the root is discovered.
   */
  public PrunedDepthFirstTraverser<T> onInitialization(Runnable action) {
    this.initialization = action;
    return this;
  }

  public PrunedDepthFirstTraverser<T> onPushUnexplored(Consumer<Node<T>> action) {
    this.pushUnexplored = action;
    return this;
  }

  public PrunedDepthFirstTraverser<T> onPopInPath(Consumer<Node<T>> action) {
    this.popInPath = action;
    return this;
  }

  /**
   * Runs on the node the traversal returns to after a pop.
   */
  public PrunedDepthFirstTraverser<T> onTouchInPath(Consumer<Node<T>> action) {
    this.touchInPath = action;
    return this;
  }

  public PrunedDepthFirstTraverser<T> onDiscoverInPath(Consumer<Node<T>> action) {
    this.discoverInPath = action;
    return this;
  }

  public PrunedDepthFirstTraverser<T> onDiscoverProcessed(Consumer<Node<T>> action) {
    this.discoverProcessed = action;
    return this;
  }

  /**
   * Ends the running traversal; no further event fires.
   */
  public void stop() {
    this.stopped = true;
  }

  /**
   * Traverses from root; successors is applied once to each node, when it is pushed.
   */
  public void traverse(Function<Node<T>, Iterator<Node<T>>> successors, Node<T> root) {
    Deque<Frame<T>> stack = new ArrayDeque<>();
    stopped = false;
    initialization.run();
    discover(root, successors, stack);
    while (!stack.isEmpty() && !stopped) {
      Frame<T> top = stack.peek();
      if (top.successors().hasNext()) {
        discover(top.successors().next(), successors, stack);
      } else {
        stack.pop();
        states.put(top.node(), NodeState.PROCESSED);
        popInPath.accept(top.node());
        if (!stack.isEmpty() && !stopped) {
          touchInPath.accept(stack.peek().node());
        }
      }
    }
  }

  private void discover(Node<T> n, Function<Node<T>, Iterator<Node<T>>> successors, Deque<Frame<T>> stack) {
    switch (states.getOrDefault(n, NodeState.UNEXPLORED)) {
      case UNEXPLORED -> {
        states.put(n, NodeState.IN_PATH);
        stack.push(new Frame<>(n, successors.apply(n)));
        pushUnexplored.accept(n);
      }
      case IN_PATH -> discoverInPath.accept(n);
      case PROCESSED -> discoverProcessed.accept(n);
    }
  }
}
