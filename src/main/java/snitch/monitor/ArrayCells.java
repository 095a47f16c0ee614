package snitch.monitor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import snitch.labels.RuntimeLabel;

/**
 * The element labels of one array, kept sparsely: sizes are only known, never allocated, so a
 * negative or huge size costs nothing (the JVM throws after the monitor's call).
 */
final class ArrayCells {
  private final RuntimeLabel length;
  /** The number of elements; -1 if unknown (a nested level the allocation did not size). */
  private final int size;
  private final RuntimeLabel[] dimensionLabels;
  private final int[] dimensions;
  private final int level;
  private final Map<Integer, RuntimeLabel> stored = new HashMap<>();
  /** The label of every element not written yet, and the container of nested arrays made lazily. */
  private RuntimeLabel fill;

  /**
   * @param pc The pc of the allocation.
   * @param dimensionLabels The labels of the sizes, outermost first.
   * @param dimensions The sizes, outermost first.
   * @param level The dimension of these cells (0 for the outermost array).
   */
  ArrayCells(RuntimeLabel pc, RuntimeLabel[] dimensionLabels, int[] dimensions, int level) {
    this.fill = Labels.plain(pc);
    this.dimensionLabels = dimensionLabels == null ? new RuntimeLabel[0] : dimensionLabels;
    this.dimensions = dimensions == null ? new int[0] : dimensions;
    this.level = level;
    this.size = level < this.dimensions.length ? Math.max(this.dimensions[level], 0) : -1;
    this.length = Labels.join(fill, level < this.dimensionLabels.length ? this.dimensionLabels[level] : null);
  }

  /** @return Whether the index is an element; always, if the size is unknown. */
  boolean inRange(int index) {
    return size < 0 || (index >= 0 && index < size);
  }

  RuntimeLabel length() {
    return length;
  }

  /** @return The element's label; an element that is a sized nested array keeps one label from now on. */
  synchronized RuntimeLabel get(int index) {
    if (stored.containsKey(index))
      return stored.get(index);
    if (level + 1 >= dimensions.length)
      return fill;
    RuntimeLabel nested = new ArrayLabel(new ArrayCells(fill, dimensionLabels, dimensions, level + 1), fill);
    stored.put(index, nested);
    return nested;
  }

  /** @return The element's label, making no nested array. */
  synchronized RuntimeLabel peek(int index) {
    return stored.containsKey(index) ? stored.get(index) : fill;
  }

  synchronized void set(int index, RuntimeLabel label) {
    stored.put(index, label);
  }

  /** Raises every element, those of nested arrays included, to at least {@code by}. */
  void raise(RuntimeLabel by, Set<ArrayCells> seen) {
    if (!seen.add(this))
      return;
    List<ArrayCells> nested = new ArrayList<>();
    synchronized (this) {
      fill = Labels.join(fill, by);
      for (Map.Entry<Integer, RuntimeLabel> e : stored.entrySet()) {
        if (e.getValue() instanceof ArrayLabel array)
          nested.add(array.cells);
        e.setValue(Labels.raise(e.getValue(), by));
      }
    }
    for (ArrayCells cells : nested)
      cells.raise(by, seen);
  }

  /** @return The join of the length and of the elements, those of nested arrays included. */
  RuntimeLabel deep(Set<ArrayCells> seen) {
    if (!seen.add(this))
      return null;
    List<RuntimeLabel> labels;
    RuntimeLabel result;
    synchronized (this) {
      labels = new ArrayList<>(stored.values());
      result = Labels.join(fill, length);
    }
    for (RuntimeLabel label : labels)
      result = Labels.join(result, Labels.deep(label, seen));
    return result;
  }
}
