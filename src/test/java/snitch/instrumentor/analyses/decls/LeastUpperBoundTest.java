package snitch.instrumentor.analyses.decls;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

import snitch.utils.graph.GenericNode;
import snitch.utils.graph.Node;
import snitch.utils.graph.WeaklyConnectedGraph;

class LeastUpperBoundTest {
  @Test
  void loopHeaderBoundsTheLoopBodyAndTheExitWhicheverWalkComesFirst() {
    // entry -> header -> body -> latch -> header, header -> exit; the header's predecessors come
    // latch first, so the walk from exit goes round the loop and backs off before reaching entry.
    WeaklyConnectedGraph<String> g = new WeaklyConnectedGraph<>();
    Node<String> entry = new GenericNode<>("entry"), header = new GenericNode<>("header"),
        body = new GenericNode<>("body"), latch = new GenericNode<>("latch"), exit = new GenericNode<>("exit");
    for (Node<String> n : new Node[] {entry, header, body, latch, exit})
      g.insertNode(n);
    g.connect(latch, header);
    g.connect(entry, header);
    g.connect(header, body);
    g.connect(body, latch);
    g.connect(header, exit);

    LeastUpperBound<String> lub = new LeastUpperBound<>(n -> n.getInbound().iterator());
    assertEquals(header, lub.find(exit, body));
    assertEquals(header, lub.find(body, exit));
  }
}
