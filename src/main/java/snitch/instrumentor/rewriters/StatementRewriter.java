/*
 * Rewrites one annotated unit and returns a StatementRewriter, and exposes the method
 * instrumentation environment it works in.
 */
package snitch.instrumentor.rewriters;

import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;

public interface StatementRewriter {

  public StatementRewriter rewrite(AnnotatedUnit unit);

  public MethodInstrumentationEnvironment getEnvironment();
}
