package snitch.processors;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Set;
import java.util.StringJoiner;

import javax.annotation.processing.RoundEnvironment;
import javax.lang.model.element.AnnotationMirror;
import javax.lang.model.element.AnnotationValue;
import javax.lang.model.element.Element;
import javax.lang.model.element.TypeElement;
import javax.lang.model.type.DeclaredType;
import javax.tools.Diagnostic;

import snitch.labels.Above;
import snitch.labels.RuntimeLabel;

/**
 * Generates the lattice of the label classes, {@link RuntimeLabel#LATTICE_CLASS_NAME}, once per compilation (also
 * when there is no label): the one class file a label compilation adds to its sources'.
 * The order is the reflexive-transitive closure of the {@link Above} declarations. It is rejected unless it is a
 * lattice: no cycle, a unique bottom, a unique top, and a least upper bound for every two labels (with a bottom,
 * greatest lower bounds then exist too).
 */
public class LatticeGenerator extends LabelProcessor {

  /** Whether the lattice was generated (or rejected) already. */
  private boolean generated;

  @Override
  public boolean process(Set<? extends TypeElement> annotations, RoundEnvironment roundEnv) {
    // The first round sees the label sources; the lattice is generated there so that it is compiled in the next one.
    if (generated || roundEnv.processingOver())
      return false;
    generated = true;
    List<TypeElement> labels = labels(roundEnv);
    labels.sort(Comparator.comparing(this::binaryName));
    boolean[][] leq = order(labels);
    if (leq == null || !hasNoCycleAndUniqueExtremes(labels, leq))
      return false;
    int[][] join = joins(leq);
    if (!hasAllJoins(labels, join))
      return false;
    try (Writer writer = processingEnv.getFiler()
        .createSourceFile(RuntimeLabel.LATTICE_CLASS_NAME, labels.toArray(new Element[0])).openWriter()) {
      writer.write(source(labels, leq, join));
    } catch (IOException e) {
      processingEnv.getMessager().printMessage(Diagnostic.Kind.ERROR,
          "Cannot write " + RuntimeLabel.LATTICE_CLASS_NAME + ": " + e.getMessage());
    }
    return false;
  }

  /**
   * @param labels The label classes.
   * @return The closure of the declared order ({@code leq[i][j]}: label i ⊑ label j), or null after reporting an
   *     {@link Above} naming the label itself or a class that is not one of the labels.
   */
  private boolean[][] order(List<TypeElement> labels) {
    int n = labels.size();
    boolean[][] leq = new boolean[n][n];
    boolean known = true;
    for (int i = 0; i < n; ++i) {
      leq[i][i] = true;
      for (TypeElement below : declaredBelow(labels.get(i))) {
        int j = labels.indexOf(below);
        if (j < 0 || j == i) {
          error(labels.get(i), (j < 0 ? "Not a label of this compilation: " : "A label cannot be above itself: ")
              + below.getQualifiedName());
          known = false;
        } else {
          leq[j][i] = true;
        }
      }
    }
    for (int k = 0; k < n; ++k)
      for (int i = 0; i < n; ++i)
        for (int j = 0; j < n; ++j)
          leq[i][j] |= leq[i][k] && leq[k][j];
    return known ? leq : null;
  }

  /**
   * @param label A label class.
   * @return The labels its {@link Above} annotation names.
   */
  private List<TypeElement> declaredBelow(TypeElement label) {
    List<TypeElement> below = new ArrayList<>();
    for (AnnotationMirror annotation : label.getAnnotationMirrors()) {
      if (!((TypeElement) annotation.getAnnotationType().asElement()).getQualifiedName()
          .contentEquals(Above.class.getCanonicalName()))
        continue;
      // Class values cannot be read through the annotation itself before they are compiled: read the mirrors.
      for (AnnotationValue values : annotation.getElementValues().values())
        for (Object value : (List<?>) values.getValue())
          if (((AnnotationValue) value).getValue() instanceof DeclaredType type)
            below.add((TypeElement) type.asElement());
    }
    return below;
  }

  /**
   * Reports a cycle, or several bottoms or tops.
   * @return Whether there is no cycle and at most one bottom and one top.
   */
  private boolean hasNoCycleAndUniqueExtremes(List<TypeElement> labels, boolean[][] leq) {
    int n = labels.size();
    for (int i = 0; i < n; ++i)
      for (int j = 0; j < i; ++j)
        if (leq[i][j] && leq[j][i]) {
          error(labels.get(i), "The label order has a cycle through " + name(labels, i) + " and " + name(labels, j));
          return false;
        }
    List<String> bottoms = new ArrayList<>();
    List<String> tops = new ArrayList<>();
    for (int i = 0; i < n; ++i) {
      boolean bottom = true;
      boolean top = true;
      for (int j = 0; j < n; ++j) {
        bottom &= j == i || !leq[j][i];
        top &= j == i || !leq[i][j];
      }
      if (bottom)
        bottoms.add(name(labels, i));
      if (top)
        tops.add(name(labels, i));
    }
    if (bottoms.size() > 1 || tops.size() > 1) {
      error(labels.get(0), "The label order needs a unique bottom and top; bottoms: " + bottoms + ", tops: " + tops);
      return false;
    }
    return true;
  }

  /**
   * Reports two labels without a least upper bound.
   * @return Whether every two labels have one.
   */
  private boolean hasAllJoins(List<TypeElement> labels, int[][] join) {
    for (int i = 0; i < join.length; ++i)
      for (int j = 0; j < i; ++j)
        if (join[i][j] < 0) {
          error(labels.get(i), name(labels, i) + " and " + name(labels, j) + " have no least upper bound");
          return false;
        }
    return true;
  }

  /**
   * @param leq The order.
   * @return For each two labels, the index of their least upper bound, or -1 if they have none.
   */
  private static int[][] joins(boolean[][] leq) {
    int n = leq.length;
    int[][] join = new int[n][n];
    for (int i = 0; i < n; ++i)
      for (int j = 0; j < n; ++j) {
        join[i][j] = -1;
        for (int k = 0; k < n && join[i][j] < 0; ++k)
          if (leq[i][k] && leq[j][k] && isBelowAllUpperBounds(leq, i, j, k))
            join[i][j] = k;
      }
    return join;
  }

  private static boolean isBelowAllUpperBounds(boolean[][] leq, int i, int j, int k) {
    for (int m = 0; m < leq.length; ++m)
      if (leq[i][m] && leq[j][m] && !leq[k][m])
        return false;
    return true;
  }

  /** @return The source of the lattice class. */
  private String source(List<TypeElement> labels, boolean[][] leq, int[][] join) {
    String name = RuntimeLabel.LATTICE_CLASS_NAME;
    StringJoiner names = new StringJoiner(", ", "{ ", " }");
    StringJoiner leqRows = new StringJoiner(",\n      ", "{\n      ", "\n  }");
    StringJoiner joinRows = new StringJoiner(",\n      ", "{\n      ", "\n  }");
    for (int i = 0; i < labels.size(); ++i) {
      names.add('"' + name(labels, i) + '"');
      StringJoiner leqRow = new StringJoiner(", ", "{ ", " }");
      StringJoiner joinRow = new StringJoiner(", ", "{ ", " }");
      for (int j = 0; j < labels.size(); ++j) {
        leqRow.add(String.valueOf(leq[i][j]));
        joinRow.add(String.valueOf(join[i][j]));
      }
      leqRows.add(leqRow.toString());
      joinRows.add(joinRow.toString());
    }
    return "package " + name.substring(0, name.lastIndexOf('.')) + ";\n\n"
        + "/** The order of the label classes, generated by " + getClass().getName() + ". */\n"
        + "public final class " + name.substring(name.lastIndexOf('.') + 1) + " {\n"
        + "  private " + name.substring(name.lastIndexOf('.') + 1) + "() { }\n\n"
        + "  /** Binary names of the label classes; the tables below use their indices. */\n"
        + "  public static final String[] LABELS = " + names + ";\n\n"
        + "  /** LEQ[i][j]: label i is below or equal to label j. */\n"
        + "  public static final boolean[][] LEQ = " + leqRows + ";\n\n"
        + "  /** JOIN[i][j]: index of the least upper bound of labels i and j. */\n"
        + "  public static final int[][] JOIN = " + joinRows + ";\n"
        + "}\n";
  }

  private String name(List<TypeElement> labels, int i) {
    return binaryName(labels.get(i));
  }

  private String binaryName(TypeElement label) {
    return processingEnv.getElementUtils().getBinaryName(label).toString();
  }
}
