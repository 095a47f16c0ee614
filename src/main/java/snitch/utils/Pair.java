package snitch.utils;

/**
 * An immutable pair of two values.
 * @param <L> The type of the left value.
 * @param <R> The type of the right value.
 */
public class Pair<L, R> {
  private final L left;
  private final R right;

  public Pair(L left, R right) {
    this.left = left;
    this.right = right;
  }

  public L left() {
    return left;
  }

  public R right() {
    return right;
  }
}
