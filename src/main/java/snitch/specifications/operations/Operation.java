package snitch.specifications.operations;

/**
 * What a specification does with the label of a value: the value's label is always the left operand, the
 * specified label the right one.
 */
public enum Operation {
  /** The value's label becomes the specified label. */
  SET,
  /** Nothing is done (written {@code nop}). */
  NOP,
  /** No clause was written. */
  UNDEFINED,
  /** Asserts value &lt; spec. */
  LESSER,
  /** Asserts value &le; spec. */
  LESSER_EQ,
  /** Asserts value = spec. */
  EQ,
  /** Asserts value &ge; spec. */
  GREATER_EQ,
  /** Asserts value &gt; spec. */
  GREATER
}
