/*
 * Mutable holder for the instrumentation settings: Main's command-line parsing fills it through
 * the setters, and the pipeline then reads it only through the InstrumentorOptions getters. Each
 * setter just stores its value without validation, so an unset path stays null and an unset flag
 * stays false.
 */
package snitch.instrumentor;

import java.io.File;

/**
 * Default implementation of the InstrumentorOptions interface. Stores different kinds of options
 * the user may set; input/output directories, and boolean options.
 */
public class InstrumentorOptionsSetter implements InstrumentorOptions {

  /**
   * The paths stay null until set, and Main passes null for any path flag that is missing from the
   * arguments.
   */
  private File input = null;
  private File output = null;
  private File dump;
  private File handles;
  private boolean readsJar = false;
  private boolean writesJar = false;
  /**
   * These two switches back printsInputJimple and printsOutputJimple, which decide whether Main's
   * instrument step puts a CodeDumper or the identity step before and after rewriting each class.
   */
  private boolean printsInput = false;
  private boolean printsOutput = false;

  public void setReadsJar(boolean readsJar) {
    this.readsJar = readsJar;
  }

  @Override
  public boolean readsJar() {
    return readsJar;
  }

  public void setWritesJar(boolean writesJar) {
    this.writesJar = writesJar;
  }

  @Override
  public boolean writesJar() {
    return writesJar;
  }

  public void setInputRootDir(File input) {
    this.input = input;
  }

  @Override
  public File getInputRootDir() {
    return input;
  }

  public void setOutputRootDir(File output) {
    this.output = output;
  }

  @Override
  public File getOutputRootDir() {
    return output;
  }

  public void setDumpRootDir(File dump) {
    this.dump = dump;
  }

  @Override
  public File getDumpRootDir() {
    return dump;
  }

  public void setHandlesFile(File handles) {
    this.handles = handles;
  }

  @Override
  public File getHandlesFile() {
    return handles;
  }

  public void setPrintsInput(boolean printsInput) {
    this.printsInput = printsInput;
  }

  @Override
  public boolean printsInputJimple() {
    return printsInput;
  }

  public void setPrintsOutput(boolean printsOutput) {
    this.printsOutput = printsOutput;
  }

  @Override
  public boolean printsOutputJimple() {
    return printsOutput;
  }

  @Override
  public String toString() {
    // The labels here follow the command-line switches (dump-input, dump-output) rather than the
    // field names.
    return  "InstrumentorOptions: {\n"
          + "  input: " + input + ";\n"
          + "  output: " + output + ";\n"
          + "  dump: " + dump + ";\n"
          + "  readsJar: " + readsJar + ";\n"
          + "  writesJar: " + writesJar + ";\n"
          + "  dump-input: " + printsInput + ";\n"
          + "  dump-output: " + printsOutput + ";\n"
          + "}";
  }
}
