package snitch.utils.graph;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A node whose neighbours are kept in insertion order. Equality is identity.
 * @param <T> The type of the value.
 */
public class GenericNode<T> implements Node<T> {
  private final T value;
  private final Set<Node<T>> inbound = new LinkedHashSet<>();
  private final Set<Node<T>> outbound = new LinkedHashSet<>();

  public GenericNode(T value) {
    this.value = value;
  }

  @Override
  public T getValue() {
    return value;
  }

  @Override
  public Set<Node<T>> getInbound() {
    return Collections.unmodifiableSet(inbound);
  }

  @Override
  public Set<Node<T>> getOutbound() {
    return Collections.unmodifiableSet(outbound);
  }

  void addInbound(Node<T> parent) {
    inbound.add(parent);
  }

  void addOutbound(Node<T> child) {
    outbound.add(child);
  }

  @Override
  public String toString() {
    return String.valueOf(value);
  }
}
