package snitch.instrumentor;

import java.io.File;

/**
 * Interface describing the instrumentor options; directories, and other boolean flags.
 */
public interface InstrumentorOptions {
  boolean readsJar();
  boolean writesJar();
  /**
   * Each of these paths is null when its option was not given.
   */
  File getInputRootDir();
  File getOutputRootDir();
  File getDumpRootDir();
  File getHandlesFile();
  boolean printsInputJimple();
  boolean printsOutputJimple();
}
