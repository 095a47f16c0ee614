package snitch.utils.graph.traversers;

/**
 * The state of a node in a depth-first traversal. A node absent from a state map is UNEXPLORED,
 * IN_PATH while it is on the traversal stack and PROCESSED once popped.
 */
public enum NodeState {
  UNEXPLORED,
  IN_PATH,
  PROCESSED
}
