package snitch.utils.fractions;

import java.util.Objects;

/**
 * An immutable share numerator/denominator of a variable, kept reduced. A substitutable fraction
 * may be replaced by its variable's equation when the system is solved. Equality is by value.
 * @param <V> The type of the variable.
 */
public final class Fraction<V> {
  private final V variable;
  private final boolean substitutable;
  private final long numerator;
  private final long denominator;

  public Fraction(V variable, boolean substitutable, long numerator, long denominator) {
    long gcd = gcd(numerator, denominator);
    this.variable = variable;
    this.substitutable = substitutable;
    this.numerator = numerator / gcd;
    this.denominator = denominator / gcd;
  }

  private static long gcd(long a, long b) {
    return b == 0 ? a : gcd(b, a % b);
  }

  public V variable() {
    return variable;
  }

  /**
   * Tells whether the share is the whole variable, 1.
   */
  public boolean isWhole() {
    return numerator == denominator;
  }

  boolean isSubstitutable() {
    return substitutable;
  }

  /**
   * Adds the share of other, a fraction of the same variable.
   */
  Fraction<V> plus(Fraction<V> other) {
    return new Fraction<>(variable, substitutable,
        numerator * other.denominator + other.numerator * denominator, denominator * other.denominator);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Fraction<?> f && substitutable == f.substitutable
        && numerator == f.numerator && denominator == f.denominator && Objects.equals(variable, f.variable);
  }

  @Override
  public int hashCode() {
    return Objects.hash(variable, substitutable, numerator, denominator);
  }
}
