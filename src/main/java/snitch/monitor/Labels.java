package snitch.monitor;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

import snitch.labels.RuntimeLabel;

/**
 * The monitor's ⊔ and ⊑. They treat {@code null} as ⊥ and take an {@link ArrayLabel} as its
 * container's label, so user labels only ever see user labels.
 */
final class Labels {
  private Labels() {
  }

  /** @return The label itself, or the container's label of an array label. */
  static RuntimeLabel plain(RuntimeLabel label) {
    return label instanceof ArrayLabel array ? array.container : label;
  }

  /** @return Whether {@code a ⊑ b}. */
  static boolean leq(RuntimeLabel a, RuntimeLabel b) {
    a = plain(a);
    b = plain(b);
    if (a == null || a == b)
      return true;
    return b == null ? a.isBottom() : a.isLowerOrEqualTo(b);
  }

  /** @return {@code a ⊔ b}, a plain label. */
  static RuntimeLabel join(RuntimeLabel a, RuntimeLabel b) {
    a = plain(a);
    b = plain(b);
    if (a == null || a == b)
      return b;
    return b == null ? a : a.join(b);
  }

  /** @return The join of the labels, plain. */
  static RuntimeLabel join(RuntimeLabel... labels) {
    RuntimeLabel result = null;
    if (labels != null)
      for (RuntimeLabel label : labels)
        result = join(result, label);
    return result;
  }

  /**
   * @return {@code label ⊔ by}, keeping the elements of an array label: the result of raising an
   *     array label shares its element labels, with a raised container.
   */
  static RuntimeLabel raise(RuntimeLabel label, RuntimeLabel by) {
    if (!(label instanceof ArrayLabel array))
      return join(label, by);
    RuntimeLabel container = join(array.container, by);
    return container == array.container ? array : new ArrayLabel(array.cells, container);
  }

  /** @return The label of everything the label covers: an array's container, length and elements. */
  static RuntimeLabel deep(RuntimeLabel label) {
    return deep(label, Collections.newSetFromMap(new IdentityHashMap<>()));
  }

  static RuntimeLabel deep(RuntimeLabel label, Set<ArrayCells> seen) {
    if (!(label instanceof ArrayLabel array))
      return label;
    return join(array.container, array.cells.deep(seen));
  }

  /** @return A printable name of the label. */
  static String name(RuntimeLabel label) {
    return label == null ? "bottom" : label.toString();
  }
}
