package snitch.utils.graph.traversers;

import java.util.ArrayDeque;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Queue;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;

import snitch.utils.graph.Node;

/**
 * Breadth-first traversal that touches each node once over the traverser's whole life: a node
 * touched by an earlier traverse call is neither touched nor expanded again.
 * @param <T> The type of the node values.
 */
public class PrunedBreadthFirstTraverser<T> {
  private final Set<Node<T>> touched = new HashSet<>();
  private Function<Node<T>, Iterator<Node<T>>> successors;
  private Consumer<Node<T>> touchUnexplored = n -> { };
  private Node<T> root;

  public PrunedBreadthFirstTraverser<T> setSuccessorsFunction(Function<Node<T>, Iterator<Node<T>>> successors) {
    this.successors = successors;
    return this;
  }

  /**
   * Runs the first time a node is reached.
   */
  public PrunedBreadthFirstTraverser<T> onTouchUnexplored(Consumer<Node<T>> action) {
    this.touchUnexplored = action;
    return this;
  }

  public PrunedBreadthFirstTraverser<T> setRoot(Node<T> root) {
    this.root = root;
    return this;
  }

  public void traverse() {
    Queue<Node<T>> queue = new ArrayDeque<>();
    touch(root, queue);
    while (!queue.isEmpty()) {
      Iterator<Node<T>> it = successors.apply(queue.remove());
      while (it.hasNext()) {
        touch(it.next(), queue);
      }
    }
  }

  private void touch(Node<T> n, Queue<Node<T>> queue) {
    if (touched.add(n)) {
      touchUnexplored.accept(n);
      queue.add(n);
    }
  }
}
