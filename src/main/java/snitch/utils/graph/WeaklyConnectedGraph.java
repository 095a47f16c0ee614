package snitch.utils.graph;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A directed graph of GenericNodes, which hold the edges themselves. Connectivity is not
 * enforced: isolated nodes may be inserted.
 * @param <T> The type of the node values.
 */
public class WeaklyConnectedGraph<T> {
  private final Set<Node<T>> nodes = new LinkedHashSet<>();

  /**
   * Adds n to the graph; adding it again has no effect.
   */
  public void insertNode(Node<T> n) {
    nodes.add(n);
  }

  public boolean contains(Node<T> n) {
    return nodes.contains(n);
  }

  /**
   * Records the edge from -> to in both nodes; connecting them again has no effect. Both nodes
   * must be GenericNodes.
   */
  public void connect(Node<T> from, Node<T> to) {
    ((GenericNode<T>) from).addOutbound(to);
    ((GenericNode<T>) to).addInbound(from);
  }

  /**
   * Inserts child and connects parent to it.
   */
  public void addNodeFrom(Node<T> parent, Node<T> child) {
    insertNode(child);
    connect(parent, child);
  }

  /**
   * Returns the nodes with no inbound edge, in insertion order.
   */
  public Collection<Node<T>> getRoots() {
    return nodes.stream().filter(n -> n.getInDegree() == 0).toList();
  }

  public int size() {
    return nodes.size();
  }
}
