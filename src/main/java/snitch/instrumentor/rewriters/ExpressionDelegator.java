package snitch.instrumentor.rewriters;

/**
 * Any class that delegates operations to sub class, should implement this interface.
 */
public interface ExpressionDelegator {

  /**
   * Returns the rewriter that this class hands its expression rewriting to.
   */
  public ExpressionRewriter getExpressionRewriter();

}
