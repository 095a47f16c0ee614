/*
 * Checks that the graph's roots are the nodes without an inbound edge, kept in insertion order,
 * and that a node inserted twice is held once. Connect records each edge once, on both of its
 * ends.
 */
package snitch.utils.graph;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

class WeaklyConnectedGraphTest {
  @Test
  void rootsAreTheNodesWithNoInboundEdge() {
    // entry -> body <-> loop, handler isolated, self -> self
    var g = new WeaklyConnectedGraph<String>();
    Node<String> entry = new GenericNode<>("entry");
    Node<String> body = new GenericNode<>("body");
    Node<String> loop = new GenericNode<>("loop");
    Node<String> handler = new GenericNode<>("handler");
    Node<String> self = new GenericNode<>("self");
    g.insertNode(entry);
    g.addNodeFrom(entry, body);
    g.addNodeFrom(body, loop);
    g.connect(loop, body);
    g.insertNode(self);
    g.connect(self, self);
    g.insertNode(handler);
    g.insertNode(handler);

    // Roots are entry and handler. Body and loop point at each other, so each has an inbound edge.
    // Self is excluded by its own self-loop. Handler, inserted twice, is listed once, and the
    // graph still holds 5 nodes.
    assertEquals(List.of(entry, handler), List.copyOf(g.getRoots()));
    assertEquals(5, g.size());
  }

  @Test
  void edgesAreRecordedOnceInBothNodesInInsertionOrder() {
    var g = new WeaklyConnectedGraph<String>();
    Node<String> a = new GenericNode<>("a");
    Node<String> b = new GenericNode<>("b");
    Node<String> c = new GenericNode<>("c");
    List.of(a, b, c).forEach(g::insertNode);
    g.connect(a, c);
    g.connect(a, b);
    // The repeated a→c edge is dropped. So a's outbound order stays c, b, its out-degree is 2, and
    // c's in-degree is 1.
    g.connect(a, c);

    var children = new ArrayList<Node<String>>();
    a.iterateOutbound().forEachRemaining(children::add);
    assertEquals(List.of(c, b), children);
    assertEquals(2, a.getOutDegree());
    assertEquals(1, c.getInDegree());
    assertEquals(List.of(a), List.copyOf(b.getInbound()));
    assertEquals(0, a.getInDegree());
  }
}
