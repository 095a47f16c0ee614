package snitch.instrumentor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;

import javax.tools.JavaFileObject;

import snitch.compiler.InMemoryClassLoader;
import snitch.compiler.MalformedSourceException;
import snitch.compiler.SnitchCompiler;
import snitch.processors.DependentLabelValidator;
import snitch.processors.LabelValidator;
import snitch.processors.LatticeGenerator;
import snitch.utils.Pair;

/**
 *  Front end for the compilation of label types.
 *  First, classes representing labels are compiled via the {@link #compile} method.
 *  Then, they can be written to a JAR or as class files, and loaded into a class loader.
 */
public class LabelCompilerFrontend {

  /** Underlying Java compiler used for this instance.
   *  The defined processors are the ones in charge of adding additional information to the label classes
   *  (lattice, valida method ... etc. See {@link DependentLabelValidator}, {@link LabelValidator}, and {@link LatticeGenerator}).
   *  Output mode is collect, meaning the class-file outputs of the compiler are stored in memory.
   */
  private final SnitchCompiler compiler = new SnitchCompiler(SnitchCompiler.Output.COLLECT).withProcessors(
      new DependentLabelValidator(),
      new LabelValidator(),
      new LatticeGenerator()
  );

  /** The compiled labels (pairs of their fully qualified name and their in-memory representation). */
  Collection<Pair<String, JavaFileObject>> output;

  /** Registers all Java files in a directory to be fed to the underlying compiler.
   *  This function traverses a given directory in search of Java files to compile and add to {@link #compiler}.
   *  @param root The directory where to start looking for files.
   *  @return The total number of Java files found in the directory.
   */
  private int registerFilesToCompile(File root) {
    // Walks breadth-first from the root. A root that is itself a ".java" file registers just that
    // file.
    int fileCount = 0;
    LinkedList<File> toProcess = new LinkedList<>();
    toProcess.add(root);
    while (!toProcess.isEmpty()) {
      File file = toProcess.poll();
      // listFiles returns null on an I/O error, and Arrays.asList then throws
      // NullPointerException.
      if (file.isDirectory())
        toProcess.addAll(Arrays.asList(file.listFiles()));
      else if (file.getName().endsWith(".java")) {
        // Only ".java" files are registered and counted. Other files are skipped silently.
        compiler.addPhysicalSource(file);
        ++fileCount;
      }
    }
    return fileCount;
  }

  /**
   * Compiles and stores all the Java files contained in a root directory. The files are compiled using the LabelCompiler.
   * These directly compiled labels should be used to by other components of the Framework.
   *   @param root The root directory to compile.
   *   @return "this" (the current instance of the compiler).
   */
  public LabelCompilerFrontend compile(File root) {
    // Sources must be registered before compile() runs. The count is kept for the check below.
    int sourceCount = registerFilesToCompile(root);
    try {
      compiler.compile();
    } catch (MalformedSourceException e) {
      // The checked exception is wrapped so that callers need no throws clause.
      throw new RuntimeException(e);
    }
    // Outputs are read before the compiler's collection is cleared. Exactly one extra class file
    // is allowed: 3 sources must give 4 outputs. A source that declares a nested class adds a file
    // and fails the check.
    output = compiler.getOutputFiles();
    compiler.clearOutputFiles();
    // Lattice classes are not explicitly contained in the initial source files, thus the +1
    if (sourceCount + 1 != output.size())
      throw new IllegalStateException("Mismatching label source and class file counts");
    return this;
  }

  /** Writes to a file, the output class-file represented in memory by the given {@link JavaFileObject}.
   * @param f The file to write to (should exist).
   * @param javaFileObject The object containing the class file.
   */
  void writeToFile(File f, JavaFileObject javaFileObject) {
    // Both streams are closed by try-with-resources, even if the write fails.
    try (FileOutputStream oStream = new FileOutputStream(f); InputStream iStream = javaFileObject.openInputStream()) {
      oStream.write(iStream.readAllBytes());
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Returns the expected entry name of a class file contained in a JAR.
   *  The "entry name" is expected to contain "/" instead of "." and the file kind's extension at the end.
   *  For example, the java.lang.Object class would require to have as entry name "java/lang/Object.class".
   *  @param klass The current class file, indexed by its canonical name.
   *  @return The entry of that class file in the JAR, ready to be written to an Entry.
   */
  private static String getJarEntryName(Pair<String, JavaFileObject> klass) {
    // JAR entry names use '/' on every platform. For example, "a.b.Label" with a class-file kind
    // becomes "a/b/Label.class".
    return klass.left().replace('.', '/') + klass.right().getKind().extension;
  }

  /** Writes all in-memory class files as entries to a JAR.
   * @param dest The directory to write the JAR to.
   * @param name The name of the JAR (without the ".jar" extension).
   */
  public void writeJar(File dest, String name) {
    // Needs compile() to have run first; otherwise output is null and the loop below throws
    // NullPointerException.
    if (!dest.exists() && !dest.mkdirs())
      throw new RuntimeException("Could not create parent directories for " + dest.getAbsolutePath());
    // An existing JAR of the same name is truncated and rewritten, not appended to.
    File jar = new File(dest.getPath() + File.separator + name + ".jar");
    if (!jar.exists()) {
      try {
        jar.createNewFile();
      } catch (IOException e) {
        throw new RuntimeException(e);
      }
    }
    try (JarOutputStream jarOutStream = new JarOutputStream(new FileOutputStream(jar))) {
      for (Pair<String, JavaFileObject> o: output) {
        jarOutStream.putNextEntry(new JarEntry(getJarEntryName(o)));
        jarOutStream.write(o.right().openInputStream().readAllBytes());
        jarOutStream.closeEntry();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    }
  }

  /** Writes all in-memory class files to the given directory, as .class files.
   * @param root The directory to write to.
   */
  public void writeClasses(File root) {
    for (Pair<String, JavaFileObject> o : output) {
      // Uses File.separator here, unlike the JAR path, because this is a filesystem path.
      // "a.b.Label" becomes root/a/b/Label.class.
      File classfile = new File(root, o.left().replace(".", File.separator) + ".class");
      if (!classfile.getParentFile().exists()) {
        if (!classfile.getParentFile().mkdirs())
          throw new RuntimeException("Could not create parent directories for " + classfile.getParentFile().getAbsolutePath());
      }
      if (!classfile.exists()) {
        try {
          classfile.createNewFile();
        } catch (IOException e) {
          throw new Error(e);
        }
      }
      // Overwrites any previous contents of the class file.
      writeToFile(classfile, o.right());
    }
  }

  /**
   * Returns a new classloader with all classes encompassed by this compiler loaded into memory.
   * @return The classloader.
   */
  public ClassLoader loadClasses() {
    // A new loader is built on each call, with the system loader as parent.
    InMemoryClassLoader loader = new InMemoryClassLoader(ClassLoader.getSystemClassLoader());
    loadClasses(loader);
    return loader;
  }

  /**
   * Loads all classes encompassed by this compiler into the given classloader.
   * @param loader The class loader where to load classes to.
   */
  public void loadClasses(InMemoryClassLoader loader) {
    // Loads from the in-memory outputs, not from the files written to disk.
    for (Pair<String, JavaFileObject> o : output)
      loader.addClass(o.left(), o.right());
  }
}
