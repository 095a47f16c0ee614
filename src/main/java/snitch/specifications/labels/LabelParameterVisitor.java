package snitch.specifications.labels;

/**
 * A visitor of label arguments.
 * @param <R> The result type.
 * @param <E> The type of the extra argument.
 */
public interface LabelParameterVisitor<R, E> {
  R visitFieldParameter(FieldParameter parameter, E extra);

  R visitParameterParameter(ParameterParameter parameter, E extra);

  R visitTopParameter(TopParameter parameter, E extra);

  R visitBottomParameter(BottomParameter parameter, E extra);

  /** Handles the arguments the other methods leave out. */
  R otherwise(LabelParameter parameter, E extra);
}
