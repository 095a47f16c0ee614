/*
 * Checks the event order of the depth-first traverser and that node states live in the map passed
 * to its constructor. Traversers that share one map skip what an earlier one processed, and stop
 * ends a traversal from inside a callback.
 */
package snitch.utils.graph.traversers;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import snitch.utils.graph.GenericNode;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;

class PrunedDepthFirstTraverserTest {
  private final WeaklyConnectedGraph<String> g = new WeaklyConnectedGraph<>();
  /**
   * This map is shared by every traverser that recorder builds, so states survive from one
   * traversal to the next.
   */
  private final Map<Node<String>, NodeState> states = new HashMap<>();
  private final List<String> events = new ArrayList<>();

  private Node<String> node(String name) {
    Node<String> n = new GenericNode<>(name);
    g.insertNode(n);
    return n;
  }

  private PrunedDepthFirstTraverser<String> recorder() {
    return new PrunedDepthFirstTraverser<String>(states)
        .onInitialization(() -> events.add("init"))
        .onPushUnexplored(n -> events.add("push " + n))
        .onPopInPath(n -> events.add("pop " + n))
        .onTouchInPath(n -> events.add("touch " + n))
        .onDiscoverInPath(n -> events.add("inPath " + n))
        .onDiscoverProcessed(n -> events.add("processed " + n));
  }

  @Test
  void eventsFollowTheDepthFirstOrder() {
    // a -> b -> c -> b (back edge), a -> c (merge)
    var a = node("a");
    var b = node("b");
    var c = node("c");
    g.connect(a, b);
    g.connect(b, c);
    g.connect(c, b);
    g.connect(a, c);

    recorder().traverse(Node::iterateOutbound, a);

    // The run goes down a→b→c. The edge c→b finds b on the path (inPath b). Popping c resumes b
    // (touch b), and popping b resumes a (touch a). The edge a→c then finds c already processed,
    // and a is popped last.
    assertEquals(List.of("init", "push a", "push b", "push c", "inPath b", "pop c", "touch b",
        "pop b", "touch a", "processed c", "pop a"), events);
  }

  @Test
  void stateMapIsSharedAcrossTraversals() {
    // a -> b, x -> b
    var a = node("a");
    var b = node("b");
    var x = node("x");
    g.connect(a, b);
    g.connect(x, b);

    recorder().traverse(Node::iterateOutbound, a);
    events.clear();
    recorder().traverse(Node::iterateOutbound, x);
    recorder().traverse(Node::iterateOutbound, a);

    // From x, b is already processed and only x is pushed. From a, a itself is processed, so only
    // init and that event occur.
    assertEquals(List.of("init", "push x", "processed b", "pop x", "init", "processed a"), events);
    assertEquals(NodeState.PROCESSED, states.get(x));
  }

  @Test
  void stopEndsTheTraversal() {
    var a = node("a");
    var b = node("b");
    var c = node("c");
    g.connect(a, b);
    g.connect(b, c);

    var t = recorder();
    t.onPushUnexplored(n -> {
      events.add("push " + n);
      if (n == b) {
        // Stopping inside b's push callback ends the run before b's children are visited, and no
        // pop events follow.
        t.stop();
      }
    }).traverse(Node::iterateOutbound, a);

    assertEquals(List.of("init", "push a", "push b"), events);
  }
}
