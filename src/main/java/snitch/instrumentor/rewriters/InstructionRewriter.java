/*
 * Combines statement and expression rewriting into one type without adding members.
 */
package snitch.instrumentor.rewriters;

public interface InstructionRewriter extends StatementRewriter, ExpressionRewriter {

}
