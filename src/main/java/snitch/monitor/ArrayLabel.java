package snitch.monitor;

import snitch.labels.RuntimeLabel;

/**
 * The label of an array made by the monitor: the label of the reference (its container) and the
 * labels of its elements. Labels raised from it share its elements, as the array is the same.
 */
final class ArrayLabel extends RuntimeLabel {
  final ArrayCells cells;
  final RuntimeLabel container;

  ArrayLabel(ArrayCells cells, RuntimeLabel container) {
    this.cells = cells;
    this.container = Labels.plain(container);
  }

  @Override
  public boolean isLowerOrEqualTo(RuntimeLabel other) {
    return Labels.leq(this, other);
  }

  @Override
  public RuntimeLabel join(RuntimeLabel other) {
    return Labels.raise(this, other);
  }

  @Override
  public String toString() {
    return "array(" + Labels.name(container) + ")";
  }
}
