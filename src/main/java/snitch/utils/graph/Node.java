package snitch.utils.graph;

import java.util.Iterator;
import java.util.Set;

/**
 * A graph node that holds a value and its own adjacency. Each neighbour appears once, in the order
 * its edge was added; the returned sets and iterators are read-only.
 * @param <T> The type of the value.
 */
public interface Node<T> {
  T getValue();

  /**
   * Returns the parents, the nodes with an edge to this one.
   */
  Set<Node<T>> getInbound();

  /**
   * Returns the children, the nodes this one has an edge to.
   */
  Set<Node<T>> getOutbound();

  default int getInDegree() {
    return getInbound().size();
  }

  default int getOutDegree() {
    return getOutbound().size();
  }

  default Iterator<Node<T>> iterateOutbound() {
    return getOutbound().iterator();
  }
}
