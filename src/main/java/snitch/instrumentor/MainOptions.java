package snitch.instrumentor;

/**
 * Container class for any options to the instrumentation program.
 * Programs arguments are currently grouped using the following categories:
 *     - [all] global options set to the compilation/instrumentation program (see {@link MainOptions})
 *     - [all] front-end Java compiler options (see {@link LabelCompilerOptions})
 *     - [all] specification parser options (see {@link SpecificationParserOptions})
 *     - [all] instrumentor options (see {@link InstrumentorOptions})
 */
public class MainOptions {

  /** Label compiler options */
  private final LabelCompilerOptions labelOptions;
  /** Specification parser options */
  private final SpecificationParserOptions parserOptions;
  /** Instrumentor options */
  private final InstrumentorOptions instrumentorOptions;
  /** True if only the front-end compiler should be ran (no instrumentation/...etc). */
  private boolean labelCompilerOnly;

  /**
   * Main constructor, sets the current instrumentor's category-options.
   * @param labelOptions The set label compiler options.
   * @param parserOptions The set specification parser options.
   * @param instrumentorOptions The set instrumentor options.
   * @see         MainOptions
   * @see         LabelCompilerOptions
   * @see         SpecificationParserOptions
   * @see         InstrumentorOptions
   */
  public MainOptions(LabelCompilerOptions labelOptions,
                     SpecificationParserOptions parserOptions,
                     InstrumentorOptions instrumentorOptions) {
    // Stores the given containers as they are, and labelCompilerOnly stays false until it is set.
    this.labelOptions = labelOptions;
    this.parserOptions = parserOptions;
    this.instrumentorOptions = instrumentorOptions;
  }

  /** Sets whether only the front-end label compiler should be ran.
   * @param option True to run only the front-end compiler.
   */
  public void setLabelCompilerOnly(boolean option) {
    // Set by Main after the three option groups are parsed, from whether "--labels-only" was
    // present.
    labelCompilerOnly = option;
  }

  /**
   * Returns true if only the frontend label compiler should be ran, without any other compilation step (such as instrumentation).
   * @return false if there is any other processing (such as instrumentation) to do.
   */
  public boolean labelCompilerOnly() {
    return labelCompilerOnly;
  }
  /**
   * Returns the parsed label compiler options.
   * @return The configuration for the front-end compiler.
   */
  public LabelCompilerOptions getLabelCompilerOptions() {
    return labelOptions;
  }

  /** Returns the parse specification parser options.
   * @return The configuration for the parsing of the specifications.
   */
  public SpecificationParserOptions getSpecificationParserOptions() {
    return parserOptions;
  }

  /**
   * Returns the parsed instrumentor options.
   * @return The {@link InstrumentorOptions} and options of the instrumentation program.
   */
  public InstrumentorOptions getInstrumentorOptions() {
    return instrumentorOptions;
  }

  @Override
  public String toString() {
    // indent(2) prefixes every line with two spaces and ends the block with a newline, so the
    // extra "\n" leaves a blank line between sections. The last section needs none before "}".
    return "MainOptions {\n"
         + "  labelCompilerOnly: " + labelCompilerOnly + ";\n\n"
         + (labelOptions.toString()+";").indent(2) + "\n"
         + (parserOptions.toString()+";").indent(2) + "\n"
         + (instrumentorOptions.toString()+";").indent(2)
         + "}";
  }
}
