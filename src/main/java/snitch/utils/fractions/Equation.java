package snitch.utils.fractions;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * A sum of fractions with at most one fraction per variable: summing a fraction of a variable
 * already present adds the two shares. Equality is by the set of fractions.
 * @param <V> The type of the variables.
 */
public class Equation<V> {
  private final Map<V, Fraction<V>> terms = new LinkedHashMap<>();

  Equation() {
  }

  public Equation<V> sum(Fraction<V> f) {
    terms.merge(f.variable(), f, Fraction::plus);
    return this;
  }

  /**
   * Sums each fraction of other.
   */
  public Equation<V> sum(Equation<V> other) {
    other.terms.values().forEach(this::sum);
    return this;
  }

  /**
   * Returns the fractions, read-only.
   */
  public Set<Fraction<V>> value() {
    return Collections.unmodifiableSet(new LinkedHashSet<>(terms.values()));
  }

  void remove(V variable) {
    terms.remove(variable);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof Equation<?> e && terms.equals(e.terms);
  }

  @Override
  public int hashCode() {
    return terms.hashCode();
  }
}
