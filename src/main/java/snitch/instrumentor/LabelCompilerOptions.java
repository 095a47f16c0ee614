package snitch.instrumentor;

import java.io.File;

/**
 * Interface representing the options for the label compiler.
 */
public interface LabelCompilerOptions {
  /**
   * Returns whether the options are set and the label compiler should be run.
   */
  boolean isRunning();
  /**
   * Returns the root directory where the label source files are read from.
   */
  File getLabelSourcesRootDir();
  /**
   * Returns the root directory where the label class files should be compiled to.
   */
  File getLabelClassesRootDir();
  /**
   * Whether the label compiler should produce a .jar and write the compiled label class files into it.
   * @return Whether the compiler produces a jar.
   */
  boolean outputsJar();
}
