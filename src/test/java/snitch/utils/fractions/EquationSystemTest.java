/*
 * Checks that solving the system resolves flow shares. Each variable is a sum of fractions of
 * other variables, and after solve the halves that leave a split add back to the value that
 * entered it. Branches and loop bodies keep their share of the split point rather than being
 * resolved to init.
 */
package snitch.utils.fractions;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Set;

import org.junit.jupiter.api.Test;

class EquationSystemTest {
  private final EquationSystem<String> sys = new EquationSystem<>();

  private static Fraction<String> initial(String v) {
    return new Fraction<>(v, false, 1, 1);
  }

  private static Fraction<String> share(String v, int denominator) {
    return new Fraction<>(v, true, 1, denominator);
  }

  @Test
  void ifElseMergeReturnsToTheOuterFlow() {
    sys.addVariable("init");
    sys.addVariable("if").sum(initial("init"));
    sys.addVariable("then").sum(share("if", 2));
    sys.addVariable("else").sum(share("if", 2));
    // merge = then/1 + else/1 = if/2 + if/2 = if = init.
    sys.addVariable("merge").sum(share("then", 1)).sum(share("else", 1));

    sys.solve();

    assertEquals(Set.of(initial("init")), sys.getEquationOf("merge").value());
    assertEquals(Set.of(share("if", 2)), sys.getEquationOf("then").value());
    assertEquals(Set.of(share("if", 2)), sys.getEquationOf("else").value());
  }

  @Test
  void loopExitReturnsToTheOuterFlow() {
    sys.addVariable("init");
    sys.addVariable("entry").sum(initial("init"));
    sys.addVariable("header").sum(share("entry", 1));
    sys.addVariable("body").sum(share("header", 2));
    // There is no back edge into header here, so header is just entry = init. Then exit = body +
    // header/2 = header/2 + header/2 = init.
    sys.addVariable("exit").sum(share("body", 1)).sum(share("header", 2));

    sys.solve();

    assertEquals(Set.of(initial("init")), sys.getEquationOf("exit").value());
    assertEquals(Set.of(initial("init")), sys.getEquationOf("header").value());
    assertEquals(Set.of(share("header", 2)), sys.getEquationOf("body").value());
  }
}
