package snitch.monitor;

import snitch.labels.RuntimeLabel;

/**
 * A diamond lattice for the tests: L ⊑ A, B ⊑ H, with A and B incomparable. Two-point tests use L
 * and H. A label is a set of two bits; ⊑ is inclusion, ⊔ union.
 */
final class Level extends RuntimeLabel {
  static final Level L = new Level(0, "L"), A = new Level(1, "A"), B = new Level(2, "B"), H = new Level(3, "H");

  private final int bits;
  private final String name;

  private Level(int bits, String name) {
    this.bits = bits;
    this.name = name;
  }

  @Override
  public boolean isLowerOrEqualTo(RuntimeLabel other) {
    return (bits & ~((Level) other).bits) == 0;
  }

  @Override
  public RuntimeLabel join(RuntimeLabel other) {
    return new Level[] {L, A, B, H}[bits | ((Level) other).bits];
  }

  @Override
  public boolean isBottom() {
    return bits == 0;
  }

  @Override
  public String toString() {
    return name;
  }
}
