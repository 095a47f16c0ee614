package snitch.utils.fractions;

import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * One equation per variable, kept in registration order.
 * @param <V> The type of the variables.
 */
public class EquationSystem<V> {
  private final Map<V, Equation<V>> equations;

  public EquationSystem() {
    this.equations = new LinkedHashMap<>();
  }

  /**
   * expectedSize is the expected number of variables, a capacity hint.
   */
  public EquationSystem(int expectedSize) {
    this.equations = LinkedHashMap.newLinkedHashMap(expectedSize);
  }

  /**
   * Registers v with an empty equation unless it is already registered; returns v's equation.
   */
  public Equation<V> addVariable(V v) {
    return equations.computeIfAbsent(v, k -> new Equation<>());
  }

  /**
   * Returns v's live equation.
   */
  public Equation<V> getEquationOf(V v) {
    return equations.get(v);
  }

  /**
   * Returns a snapshot of the variables, in registration order.
   */
  public Set<V> getVariables() {
    return new LinkedHashSet<>(equations.keySet());
  }

  /**
   * Gives v a new empty equation and returns it; the old equation is left untouched.
   */
  public Equation<V> replaceVariable(V v) {
    Equation<V> eq = new Equation<>();
    equations.put(v, eq);
    return eq;
  }

  /**
   * In each equation, in registration order, repeatedly replaces a whole, substitutable fraction
   * by its variable's current equation, as long as that equation is not empty. Partial fractions
   * are kept, so shares of one branching variable recombine: {A 1/2} + {A 1/2} gives {A}. An
   * equation never substitutes its own variable, nor one it has already substituted, so cycles
   * end.
   */
  public void solve() {
    for (Map.Entry<V, Equation<V>> e : equations.entrySet()) {
      Equation<V> eq = e.getValue();
      Set<V> substituted = new HashSet<>();
      substituted.add(e.getKey());
      Optional<Fraction<V>> next;
      while ((next = eq.value().stream()
          .filter(f -> f.isWhole() && f.isSubstitutable())
          .filter(f -> !substituted.contains(f.variable()) && hasTerms(f.variable()))
          .findFirst()).isPresent()) {
        V v = next.get().variable();
        substituted.add(v);
        eq.remove(v);
        // The fraction is whole, so v's fractions are summed unscaled.
        eq.sum(equations.get(v));
      }
    }
  }

  private boolean hasTerms(V v) {
    Equation<V> eq = equations.get(v);
    return eq != null && !eq.value().isEmpty();
  }
}
