/*
 * Holds the specification root directory taken from the -specs argument and returns it through the
 * interface getter.
 */
package snitch.instrumentor;

import java.io.File;

/**
 * Default implementation of the SpecificationParserOptions interface.
 */
public class SpecificationParserOptionsSetter implements SpecificationParserOptions {
  /**
   * Stays null when -specs is absent, and Main's parseSpecifications then rejects the run.
   */
  private File specsDir = null;

  public void setSpecificationsRootDir(File dir) {
    specsDir = dir;
  }

  @Override
  public File getSpecificationsRootDir() {
    return specsDir;
  }

  @Override
  public String toString() {
    return "parserOptions: {\n"
         + "  input: " + specsDir + ";\n"
         + "}";
  }
}
