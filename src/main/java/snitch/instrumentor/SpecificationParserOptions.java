package snitch.instrumentor;

import java.io.File;

/**
 * Interface representing the options for the specifications parser step of the instrumentor/compiler.
 */
public interface SpecificationParserOptions {
  /** Returns the on-disk root directory of all class specifications provided by the user.
   * @return The directory to pick specification files from.
   */
  File getSpecificationsRootDir();
}
