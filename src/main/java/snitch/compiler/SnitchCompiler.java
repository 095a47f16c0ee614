package snitch.compiler;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.annotation.processing.Processor;
import javax.tools.Diagnostic;
import javax.tools.DiagnosticCollector;
import javax.tools.FileObject;
import javax.tools.ForwardingJavaFileManager;
import javax.tools.JavaCompiler;
import javax.tools.JavaFileObject;
import javax.tools.StandardJavaFileManager;
import javax.tools.ToolProvider;

import snitch.utils.Pair;

/**
 * In-process Java compiler, run with a given set of annotation processors.
 * The compiled sources see the running program's class path ({@code java.class.path}).
 * A compiler runs at most once: annotation processors cannot be initialised twice.
 */
public class SnitchCompiler {

  /** Where the compiler's class files go. */
  public enum Output {
    /** Class files stay in memory, paired with their binary names (see {@link #getOutputFiles()}). */
    COLLECT
  }

  private final JavaCompiler compiler;
  private final StandardJavaFileManager standardFileManager;
  private final List<JavaFileObject> sources = new ArrayList<>();
  private final List<Pair<String, JavaFileObject>> outputFiles = new ArrayList<>();
  private List<Processor> processors = List.of();

  /**
   * @param output Where the class files go.
   * @throws IllegalStateException If the running Java has no compiler (a JRE).
   */
  public SnitchCompiler(Output output) {
    compiler = ToolProvider.getSystemJavaCompiler();
    if (compiler == null)
      throw new IllegalStateException("No Java compiler available: run on a JDK");
    standardFileManager = compiler.getStandardFileManager(null, null, null);
  }

  /**
   * @param processors The annotation processors to run, in that order (replaces any previous ones).
   * @return this.
   */
  public SnitchCompiler withProcessors(Processor... processors) {
    this.processors = Arrays.asList(processors);
    return this;
  }

  /** @param source A Java source file on disk, to compile. */
  public void addPhysicalSource(File source) {
    standardFileManager.getJavaFileObjects(source).forEach(sources::add);
  }

  /**
   * Compiles the added sources and collects the class files.
   * @throws MalformedSourceException If there is no source, or on any compilation error (the message holds the errors).
   */
  public void compile() throws MalformedSourceException {
    if (sources.isEmpty())
      throw new MalformedSourceException("No source files to compile");
    DiagnosticCollector<JavaFileObject> diagnostics = new DiagnosticCollector<>();
    JavaCompiler.CompilationTask task =
        compiler.getTask(null, new CollectingFileManager(), diagnostics, null, null, sources);
    task.setProcessors(processors);
    if (!task.call())
      throw new MalformedSourceException(diagnostics.getDiagnostics().stream()
          .filter(d -> d.getKind() == Diagnostic.Kind.ERROR)
          .map(Object::toString)
          .collect(Collectors.joining(System.lineSeparator())));
  }

  /**
   * @return A copy of the collected class files, paired with their binary names, in the order they were written.
   *     Generated sources are not included.
   */
  public Collection<Pair<String, JavaFileObject>> getOutputFiles() {
    return new ArrayList<>(outputFiles);
  }

  /** Forgets the collected class files. */
  public void clearOutputFiles() {
    outputFiles.clear();
  }

  /** Keeps class files and generated sources in memory; collects the class files. */
  private class CollectingFileManager extends ForwardingJavaFileManager<StandardJavaFileManager> {
    CollectingFileManager() {
      super(standardFileManager);
    }

    @Override
    public JavaFileObject getJavaFileForOutput(Location location, String className, JavaFileObject.Kind kind,
        FileObject sibling) throws IOException {
      if (kind == JavaFileObject.Kind.CLASS) {
        InMemoryFile file = InMemoryFile.InMemoryClassFile(className);
        outputFiles.add(new Pair<String, JavaFileObject>(className, file));
        return file;
      }
      if (kind == JavaFileObject.Kind.SOURCE)
        return InMemoryFile.InMemorySourceFile(className);
      return super.getJavaFileForOutput(location, className, kind, sibling);
    }
  }
}
