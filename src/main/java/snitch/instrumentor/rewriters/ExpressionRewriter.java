package snitch.instrumentor.rewriters;

import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Value;

/**
 * Base interface for rewriteing Soot Values (same as in ValueSwitch)
 */
public interface ExpressionRewriter {

  /**
   * This function will initialize the correct rewriter and initialize the instrumentation process
   * @param expr the expression which should be rewritten
   * @param pc the program counter taint for implicit leak detection
   * @return the rewritten expression
   */
  public RewrittenValue rewrite(Value expr, YSecurityLabel pc);

  /**
   * Returns the shared method instrumentation environment
   */
  public MethodInstrumentationEnvironment getEnvironment();

}
