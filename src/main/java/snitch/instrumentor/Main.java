package snitch.instrumentor;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarOutputStream;

import javax.annotation.Nullable;

import snitch.compiler.InMemoryClassLoader;
import snitch.compiler.InMemoryFile;
import snitch.instrumentor.envs2.ProgramInstrumentationEnvironment;
import snitch.instrumentor.functional.RewritingStep;
import snitch.instrumentor.rewriters.klass.ClassRewriter;
import snitch.monitor.directories.DirectoryKeeper;
import snitch.specifications.ClassSpecification;
import snitch.specifications.ProgramSpecification;
import snitch.specifications.parser.AbstractSpecificationParser;
import snitch.specifications.parser.internals.BaseListener;
import snitch.specifications.parser.throwables.ParserException;

import soot.SootClass;
import soot.SootField;
import soot.SootMethod;

/**
 * Command-Line program for compilation and running of instrumentor.
 * Possible options for the program are described as String constants at the top of the class along with example uses
 */
public class Main {
  /**
   * Flags that start with "--" are boolean switches. Flags with a single "-" take the next
   * argument as a path.
   */
  private static final String LABELS_ONLY            =  "--labels-only";
  private static final String NO_LABEL_JAR_OPTION    =  "--labels-no-jar";
  private static final String LABELS_SOURCES_OPTION  = "-labelsIn";
  private static final String LABELS_CLASSES_OPTION  = "-labelsOut";
  private static final String SPECS_INPUT_OPTION     = "-specs";
  private static final String INSTRUMENT_READ_JAR_OPTION    = "--read-jar";
  private static final String INSTRUMENT_WRITE_JAR_OPTION   = "--write-jar";
  private static final String INSTRUMENT_DUMP_INPUT_OPTION  = "--dump-input";
  private static final String INSTRUMENT_DUMP_OUTPUT_OPTION = "--dump-output";
  private static final String INSTRUMENT_DUMP_DIR_OPTION    = "-dump";
  private static final String INSTRUMENT_SOURCE_OPTION      = "-input";
  private static final String INSTRUMENT_DESTINY_OPTION     = "-output";
  private static final String INSTRUMENT_HANDLES_OPTION     = "-handles";
  /** With "--write-jar", the instrumented classes go into outputDir/snitch-instrumented.jar. */
  private static final String INSTRUMENTED_JAR_NAME         = "snitch-instrumented.jar";

  // doc flow:
  //   * label compilation         snitch.instrumentor.LabelCompilerOptions
  //   * spec    parsing           snitch.instrumentor.SpecificationParserOptions

  // usages:
  // --labels-only -labelsIn sourcesDir -labelsOut classesDir --labels-no-jar
  // -input inputDir -output outputDir -handles handledDir -dump dumpDir --dump-input --dump-output --read-jar --write-jar
  // -specs specsDir
  // -labelsIn sourcesDir -labelsOut classesDir --labels-no-jar -input inputDir -output outputDir -handles handledDir -dump dumpDir --dump-input --dump-output --read-jar --write-jar -specs specsDir

  /**
   * Main entry of the instrumentation program.
   * @param args Program arguments, see class description.
   */
  public static void main(String[] args) {

    // --------------------------------------------
    // Build main options, and decide what to run
    // --------------------------------------------

    MainOptions options = parseOptions(new LinkedList<>(Arrays.asList(args)));
    // Without -labelsIn, the parser and the instrumentor get the system loader as the label
    // loader.
    ClassLoader labelLoader = ClassLoader.getSystemClassLoader();
    // Checked before compiling, so "--labels-only" without -labelsIn fails before anything is
    // written.
    if (options.labelCompilerOnly() && !options.getLabelCompilerOptions().isRunning())
        throw new IllegalArgumentException("Incompatible program arguments provided. --labels-only was specified, but -labelsIn/-labelsOut was not provided.");
    if (options.getLabelCompilerOptions().isRunning())
      labelLoader = compileAndLoadLabels(options.getLabelCompilerOptions());
    // With "--labels-only" the run stops here, and -input and -specs are never read.
    if (options.labelCompilerOnly()) {
      System.out.println(options);
      return;
    }

    // --------------------------------------------
    // Start the Specification Pipeline
    // --------------------------------------------
    
    // 1: Load classes in memory (to pass to parser + instrumentation)

    InMemoryClassLoader classLoader = new InMemoryClassLoader(ClassLoader.getSystemClassLoader());
    // Model classes are loaded first because the parser is handed this loader. A missing -input
    // gives a null root, and the traversal then throws NullPointerException.
    List<String> classnames = options.getInstrumentorOptions().readsJar()
        ? loadFilesInJar(options.getInstrumentorOptions().getInputRootDir(), classLoader)
        : loadFilesInDirectory(options.getInstrumentorOptions().getInputRootDir(), classLoader);

    // 2: Parse class specifications

    ProgramSpecification specs = parseSpecifications(options.getSpecificationParserOptions(), classLoader, labelLoader);

    // 3: Instrumentation

    instrument(options.getInstrumentorOptions(), specs, classnames, classLoader, labelLoader);

    // -----------------------------------

    System.out.println(options);
  }

  /**
   * Retrieves the fully-qualified name of a given a class file, based on its (on-disk) location and the root directory
   * of the program.
   * @param root The root directory the file is found in.
   * @param classfile The class file.
   * @return The class' fully-qualified name.
   */
  private static String getCanonicalClassname(File root, File classfile) {
    // The +1 skips the separator. For example, root /r and file /r/a/b/C.class give "a/b/C.class".
    String relativePath  = classfile.getAbsolutePath().substring(root.getAbsolutePath().length() + 1); // we omit the separator
    // Drops the extension and turns separators into dots: "a/b/C.class" becomes "a.b.C". A file
    // name with no dot makes substring throw.
    return relativePath.substring(0, relativePath.lastIndexOf('.')).replace(File.separator, ".");
  }

  /**
   * Loads all class files recursively into memory. The (in-memory) class files are also added to the provided
   * in-memory classloader.
   * @param directory The root directory to parse files in.
   * @param loader The classloader to add the (in-memory) classes to.
   * @return The list of canonical names of all class files registered in-memory.
   */
  private static List<String> loadFilesInDirectory(File directory, InMemoryClassLoader loader) {
    LinkedList<String> classnames = new LinkedList<>();
    LinkedList<File> toProcess = new LinkedList<>();
    toProcess.add(directory);
    while (!toProcess.isEmpty()) {
      // Breadth-first walk. Every ".class" file is loaded as a class; other files, such as
      // resources, are skipped, as in a jar.
      File file = toProcess.remove();
      // listFiles returns null on an I/O error, and Arrays.asList then throws
      // NullPointerException.
      if (file.isDirectory())
        toProcess.addAll(Arrays.asList(file.listFiles()));
      else if (file.getName().endsWith(".class")) {
        String canonicalClassName = getCanonicalClassname(directory, file);
        InMemoryFile memFile = InMemoryFile.InMemoryClassFile(canonicalClassName);
        try {
          memFile.readFromDisk(file);
        } catch (IOException e) {
          throw new RuntimeException(e);
        }
        loader.addClass(canonicalClassName, memFile);
        classnames.add(canonicalClassName);
      }
    }
    return classnames;
  }

  /**
   * Loads all class entries of a jar into memory, and adds them to the provided in-memory classloader.
   * @param jar The jar to read.
   * @param loader The classloader to add the (in-memory) classes to.
   * @return The list of canonical names of all class files registered in-memory.
   */
  private static List<String> loadFilesInJar(File jar, InMemoryClassLoader loader) {
    LinkedList<String> classnames = new LinkedList<>();
    try (JarFile jarFile = new JarFile(jar)) {
      for (JarEntry entry : Collections.list(jarFile.entries())) {
        // "a/b/C.class" becomes "a.b.C"; other entries, such as the manifest, are skipped.
        if (!entry.getName().endsWith(".class"))
          continue;
        String canonicalClassName = entry.getName().substring(0, entry.getName().lastIndexOf('.')).replace('/', '.');
        InMemoryFile memFile = InMemoryFile.InMemoryClassFile(canonicalClassName);
        try (OutputStream out = memFile.openOutputStream()) {
          jarFile.getInputStream(entry).transferTo(out);
        }
        loader.addClass(canonicalClassName, memFile);
        classnames.add(canonicalClassName);
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
    return classnames;
  }

  /**
   * Converts an on-disk path to a File object. The path's existence is not checked.
   * @param path The path (as a String)
   * @return The associated on-disk File object.
   */
  private static File validateDirectory(String path) {
    // Neither existence nor whether the path is a directory is checked.
    return new File(path);
  }

  /**
   * Parses a file path (on-disk) from the program arguments.
   * Please note the first occurrence of the flag-option is used as the input directory, and the option the argument is removed
   * from the list; both the flag-option and its argument are skipped for the parsing of other options.
   * Duplicates (flag-options that appear twice) are not handled and all occurrences should be unique.
   * @param args Program arguments, see class documentation on the top of this file.
   * @param flag The command-line argument (e.g. -labelsIn)
   * @return the on-disk directory if one was found; null otherwise.
   */
  @Nullable
  private static File parsePathFromArguments(List<String> args, String flag) {
    // A result of -1 means the flag is absent, and the caller then gets null.
    int index = args.indexOf(flag);
    if (index <= -1) return null;
    // The value is removed before the flag, so index still points at the flag. A flag given as the
    // last argument throws IndexOutOfBoundsException. Only the first occurrence is consumed.
    File file = validateDirectory(args.remove(index + 1));
    args.remove(index);
    return file;
  }

  /**
   * Parses all the main options fo the Main program, grouping the results in a {@link MainOptions} class container.
   * This method only creates a MainOptions container, and should then be propagated to all components of the framework.
   * Please see Main class description for example arguments of command-line options accepted.
   * @param args Program arguments, see class documentation on the top of this file.
   * @return The packaged result of parsing the given arguments. The container is guaranteed to exist.
   */
  private static MainOptions parseOptions(List<String> args) {
    // All parsers share and consume one list, in argument order: labels, specs, then instrumentor.
    // Tokens left over are never reported.
    MainOptions mainOptions = new MainOptions(
        parseLabelCompilerOptions(args),
        parseSpecificationParserOptions(args),
        parseInstrumentorOptions(args)
    );
    // remove(Object) returns true only if the flag was present, and removes only its first
    // occurrence.
    mainOptions.setLabelCompilerOnly(args.remove(LABELS_ONLY));
    return mainOptions;
  }

  /**
   * Parses and returns the front-end label compiler configuration from the program arguments.
   * Supported options are:
   *     - '-labelsIn DIR'    : specifies the root directory to read label specifications from
   *     - '-labelsOut DIR'   : specifies the root directory to write label classes to
   *     - '--labels-no-jar'  (optional):  specifies that the compiler should omit compiling the jar
   * @param args Program arguments, see class documentation on the top of this file.
   * @return The parsed configuration options of the label compiler.
   */
  private static LabelCompilerOptions parseLabelCompilerOptions(List<String> args) {
    LabelCompilerOptionsSetter labelCompilerOptions = new LabelCompilerOptionsSetter();
    // JAR output is on by default, and "--labels-no-jar" turns it off.
    labelCompilerOptions.setJar(!args.remove(NO_LABEL_JAR_OPTION));
    labelCompilerOptions.setLabelSourcesRootDir(parsePathFromArguments(args, LABELS_SOURCES_OPTION));
    labelCompilerOptions.setLabelClassesRootDir(parsePathFromArguments(args, LABELS_CLASSES_OPTION));
    return labelCompilerOptions;
  }

  /**
   *  Label compilation step. This step directly compiles the labels from the given source directory (see
   *  {@link LabelCompilerOptions#getLabelSourcesRootDir()}). Labels are indeed needed by all components of the
   *  framework using them, even before instrumentation.
   *  The labels are compiled into a jar or directly as class files (see {@link LabelCompilerOptions#outputsJar()}).
   *  When successfully terminated, this step returns a classloader containing the label classes.
   *  @param options The options to the compiler instance.
   *  @return The classloader containing the compiled labels.
   */
  private static ClassLoader compileAndLoadLabels(LabelCompilerOptions options) {
    LabelCompilerFrontend compiler = new LabelCompilerFrontend();
    // Throws IllegalStateException when the class-file count differs from sources + 1.
    compiler.compile(options.getLabelSourcesRootDir());
    // Writes classesDir/snitch-compiled-labels.jar. The classes are then loaded from memory, not
    // from that file.
    if (options.outputsJar())
      compiler.writeJar(options.getLabelClassesRootDir(), "snitch-compiled-labels");
    else
      compiler.writeClasses(options.getLabelClassesRootDir());
    return compiler.loadClasses();
  }

  /**
   * Parses and returns the configuration options to the specifications-parsing step of the program.
   * This step comprises parsing and validating specifications, that have their own subset of options:
   *     - '-specs DIR' (for specification root directory)
   * @param args Program arguments, see class documentation on the top of this file.
   * @return the specification parser configuration options.
   */
  private static SpecificationParserOptionsSetter parseSpecificationParserOptions(List<String> args) {
    SpecificationParserOptionsSetter specParserOptions = new SpecificationParserOptionsSetter();
    specParserOptions.setSpecificationsRootDir(parsePathFromArguments(args, SPECS_INPUT_OPTION));
    return specParserOptions;
  }

  /**
   * Parses a specification file (on-disk) from disk into class specification.
   * This method does not perform any validation of the specification, but only converts to its "in memory" version
   * using {@link ClassSpecification}.
   * @param file The on-disk file to parse, should have a ".spec" extension.
   * @param classLoader The classloader that allows to retrieve model classes definitions once parsed in memory.
   * @param labelLoader The classloader that allows to retrieve label classes definitions, from the previous compilation step (see {@link #compileAndLoadLabels(LabelCompilerOptions)}).
   * @return The class specification parsed in memory.
   */
  private static ClassSpecification parseSpecificationFile(File file, ClassLoader classLoader, ClassLoader labelLoader) {
    // Each file must hold one class declaration. I/O and parser errors are rethrown unchecked.
    try (FileInputStream input = new FileInputStream(file)) {
      return AbstractSpecificationParser
          .instance(input, new BaseListener(classLoader, labelLoader))
          .parseClassDeclaration();
    } catch (IOException | ParserException e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Parses all applicable files (".spec" extension on-disk) from a directory (recursively).
   * @param options The options to the specification parser conatiner class.
   * @param classLoader The model classloader (used to retrieve class reference at runtime).
   * @param labelLoader The label classloader containing all compiled label classes.
   * @return the parsed program specifications.
   */
  private static ProgramSpecification parseSpecifications(SpecificationParserOptions options, ClassLoader classLoader, ClassLoader labelLoader) {
    // -specs is mandatory whenever the run goes past label compilation.
    if (options.getSpecificationsRootDir() == null)
      throw new IllegalArgumentException("The specifications root directory was not provided (" + SPECS_INPUT_OPTION + ").");
    ProgramSpecification programSpecifications = new ProgramSpecification();
    LinkedList<File> toProcess = new LinkedList<>();
    toProcess.add(options.getSpecificationsRootDir());
    while (!toProcess.isEmpty()) {
      File file = toProcess.poll();
      if (file.isDirectory())
        toProcess.addAll(Arrays.asList(file.listFiles()));
      else if (file.getName().endsWith(".spec"))
        programSpecifications.addClassSpecification(parseSpecificationFile(file, classLoader, labelLoader));
    }
    return programSpecifications;
  }

  /**
   * Parses and returns the configuration options related to the instrumentation step. The supported options are:
   *     - '--read-jar'              (optional): specifies whether input should be a jar or not (see {@link snitch.instrumentor.InstrumentorOptions#readsJar()});
   *     - '--write-jar'             (optional): specifies whether output should be a jar or not (see {@link snitch.instrumentor.InstrumentorOptions#writesJar()});
   *     - '--dump-input'            (optional): specifies whether to print the input Jimple (see {@link snitch.instrumentor.InstrumentorOptions#printsInputJimple()});
   *     - '--dump-output'           (optional): specifies whether to print the output Jimple (see {@link snitch.instrumentor.InstrumentorOptions#printsOutputJimple()});
   *     - '-input DIR'     : the root directory of all class files to instrument (see {@link snitch.instrumentor.InstrumentorOptions#getInputRootDir()});
   *     - '-output DIR'    : the root directory where to write instrumentation outputs (see {@link snitch.instrumentor.InstrumentorOptions#getOutputRootDir()});
   *     - '-handles FILE'  : the file where the handles tracked during instrumentation are written (see {@link snitch.instrumentor.InstrumentorOptions#getHandlesFile()});
   *     - '-dump DIR'      : the root directory for writing intermediary class dumps (see {@link snitch.instrumentor.InstrumentorOptions#getDumpRootDir()});
   * @param args Program arguments, see class documentation on the top of this file.
   * @return A container of all the options for the instrumentation step.
   */
  private static InstrumentorOptions parseInstrumentorOptions(List<String> args) {
    InstrumentorOptionsSetter instrumentorOptions = new InstrumentorOptionsSetter();
    // Boolean switches are removed before the path flags are read.
    instrumentorOptions.setReadsJar(args.remove(INSTRUMENT_READ_JAR_OPTION));
    instrumentorOptions.setWritesJar(args.remove(INSTRUMENT_WRITE_JAR_OPTION));
    instrumentorOptions.setPrintsInput(args.remove(INSTRUMENT_DUMP_INPUT_OPTION));
    instrumentorOptions.setPrintsOutput(args.remove(INSTRUMENT_DUMP_OUTPUT_OPTION));
    instrumentorOptions.setInputRootDir(parsePathFromArguments(args, INSTRUMENT_SOURCE_OPTION));
    instrumentorOptions.setOutputRootDir(parsePathFromArguments(args, INSTRUMENT_DESTINY_OPTION));
    instrumentorOptions.setDumpRootDir(parsePathFromArguments(args, INSTRUMENT_DUMP_DIR_OPTION));
    instrumentorOptions.setHandlesFile(parsePathFromArguments(args, INSTRUMENT_HANDLES_OPTION));
    return instrumentorOptions;
  }

  /**
   * Converts a given Soot Class to a printable text form: the class name, its fields, then each method
   * followed by its indented active body.
   * This method is only used for dumping intermediary class transformation on-disk for inspection of the exact level of instrumentation.
   * @param sc The SootClass to print.
   * @return the printable representation of the class.
   */
  private static String stringifySootClass(SootClass sc) {
    // Fields and method headers get one TAB of indent, and bodies get two (8 spaces).
    final String TAB = "    ";
    StringBuilder out = new StringBuilder();
    out.append(sc.getName()+"{\n\n");
    for (SootField f: sc.getFields()) {
      out.append(TAB + f.toString() + "\n");
    }
    out.append("\n");
    for (SootMethod m: sc.getMethods()) {
      // String.indent also ends the text with a newline, so "}" lands on its own line.
      out.append(TAB + m.toString() + "\n")
         .append(m.isConcrete() ? m.retrieveActiveBody().toString().indent(2 * TAB.length()) : "")
         .append(TAB +"}\n\n");
    }
    return out.append("\n").toString();
  }

  /**
   * Creates an on-disk file relative to a given root directory.
   * @param root The relative directory where the file should be created.
   * @param path the file path to create.
   * @return the created file, exists.
   */
  private static File createRelativeFile(File root, String path) {
    // An existing file is kept, and the caller's FileOutputStream then truncates it. If mkdirs
    // fails, createNewFile throws and the error is rethrown unchecked.
    File dumpFile = new File(root, path).getAbsoluteFile();
    if (!dumpFile.getParentFile().exists())
      dumpFile.getParentFile().mkdirs();
    if (!dumpFile.exists())
      try {
        dumpFile.createNewFile();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    return dumpFile;
  }

  /**
   * Internal RewritingStep, see {@link RewritingStep} and {@link ClassRewriter} for details on sequences
   * for instrumentation of the program.
   * This step prints statically a given class on disk, for logging (see {@link Main#instrument(InstrumentorOptions, ProgramSpecification, Collection, ClassLoader...)}).
   */
  private static class CodeDumper implements RewritingStep {
    /**
     * Returns the class unchanged, so a dumper can run before and after rewriting without
     * affecting the result.
     */
    private final File dumpDir;
    private final String prefix;
    public CodeDumper(File dumpDir, String prefix) {
      this.dumpDir = dumpDir;
      this.prefix = prefix;
    }

    @Override
    public SootClass apply(SootClass sootClass) {
      // For example, class a.b.C with prefix "original_" is dumped to dumpDir/a/b/original_C.txt.
      String filename = sootClass.getPackageName().replace('.', File.separatorChar) + File.separator + prefix + sootClass.getShortName() + ".txt";
      File dumpFile = createRelativeFile(dumpDir, filename);
      // getBytes uses the platform default charset.
      try (FileOutputStream fos = new FileOutputStream(dumpFile)) { fos.write(stringifySootClass(sootClass).getBytes());}
      catch (IOException e) {
        throw new RuntimeException(e);
      }
      return sootClass;
    }
  }

  /**
   * Instruments the given classes and writes the instrumented class files under the output directory
   * (or into one jar there, with "--write-jar"),
   * then writes the handles kept by the {@link DirectoryKeeper} to the handles file.
   * @param options The instrumentor's options.
   * @param specs The parsed specification of the model.
   * @param classnames The names of the classes to instrument.
   * @param loaders The list of classloaders used for finding model and label classes at-runtime.
   */
  private static void instrument(InstrumentorOptions options, ProgramSpecification specs, Collection<String> classnames, ClassLoader... loaders) {
    // The two dumpers differ only in prefix, so both dumps of a class sit side by side in one
    // package directory. Each runs only with its switch; otherwise the class passes unchanged.
    RewritingStep identity = sc -> sc;
    ClassRewriter rewriter = new ClassRewriter(new ProgramInstrumentationEnvironment(specs),
        options.printsInputJimple() ? new CodeDumper(options.getDumpRootDir(), "original_") : identity,
        options.printsOutputJimple() ? new CodeDumper(options.getDumpRootDir(), "instrumented_") : identity);
    rewriter.registerClassLoaders(loaders);
    Map<String, byte[]> jarEntries = new LinkedHashMap<>();
    for (String name: classnames) {
      byte[] instrumentedBytes = rewriter.instrument(name).getBytecode();
      if (options.writesJar()) {
        jarEntries.put(name.replace('.', '/') + ".class", instrumentedBytes);
        continue;
      }
      // Class a.b.C is written to output/a/b/C.class, replacing any previous file.
      try (FileOutputStream out = new FileOutputStream(createRelativeFile(options.getOutputRootDir(), name.replace(".", File.separator) + ".class"))) {
        out.write(instrumentedBytes);
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    if (options.writesJar()) {
      try (JarOutputStream jar = new JarOutputStream(new FileOutputStream(createRelativeFile(options.getOutputRootDir(), INSTRUMENTED_JAR_NAME)))) {
        for (Map.Entry<String, byte[]> entry : jarEntries.entrySet()) {
          jar.putNextEntry(new JarEntry(entry.getKey()));
          jar.write(entry.getValue());
          jar.closeEntry();
        }
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    // This runs only after every class has been instrumented and written.
    try (OutputStream out = new FileOutputStream(createRelativeFile(options.getHandlesFile(), ""))) {
      DirectoryKeeper.getInstance().write(out);
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }
}
