/*
 * Checks that the traverser keeps its record of touched nodes across traversals. From a it touches
 * a, b, c and d in breadth-first order. It touches d once although two edges reach it, and it
 * ignores the edge back to a. From h only h is new, and a third run from a touches nothing.
 */
package snitch.utils.graph.traversers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

import snitch.utils.graph.GenericNode;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;

class PrunedBreadthFirstTraverserTest {
  @Test
  void eachNodeIsTouchedOnceAcrossTraversals() {
    // a -> b -> d, a -> c -> d, d -> a, h -> d
    var g = new WeaklyConnectedGraph<String>();
    Node<String> a = new GenericNode<>("a");
    Node<String> b = new GenericNode<>("b");
    Node<String> c = new GenericNode<>("c");
    Node<String> d = new GenericNode<>("d");
    Node<String> h = new GenericNode<>("h");
    List.of(a, b, c, d, h).forEach(g::insertNode);
    g.connect(a, b);
    g.connect(a, c);
    g.connect(b, d);
    g.connect(c, d);
    g.connect(d, a);
    g.connect(h, d);

    var touched = new ArrayList<String>();
    var t = new PrunedBreadthFirstTraverser<String>()
        .setSuccessorsFunction(Node::iterateOutbound)
        .onTouchUnexplored(n -> touched.add(n.getValue()));
    t.setRoot(a).traverse();
    t.setRoot(h).traverse();
    t.setRoot(a).traverse();

    assertEquals(List.of("a", "b", "c", "d", "h"), touched);
  }
}
