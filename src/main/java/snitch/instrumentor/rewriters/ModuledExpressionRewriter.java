/*
 * A subtype of ExpressionRewriter that declares no methods of its own.
 */
package snitch.instrumentor.rewriters;

public interface ModuledExpressionRewriter extends ExpressionRewriter {

}
