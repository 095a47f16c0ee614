package snitch.compiler;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.HashMap;
import java.util.Map;

import javax.tools.JavaFileObject;

/**
 * A class loader for class files held in memory.
 * Classes are defined lazily, on their first load, and the parent is asked first.
 * Class files are also served as resources ("a/b/C.class"): that is how Soot reads classes from an additional class
 * loader.
 */
public class InMemoryClassLoader extends ClassLoader {

  /** The class files, by binary name. */
  private final Map<String, JavaFileObject> classes = new HashMap<>();

  /** @param parent The class loader asked first. */
  public InMemoryClassLoader(ClassLoader parent) {
    super(parent);
  }

  /**
   * Registers a class file. The class is only defined when it is first loaded.
   * @param binaryName The binary name of the class (e.g. "a.b.C").
   * @param classFile The class file.
   */
  public void addClass(String binaryName, JavaFileObject classFile) {
    classes.put(binaryName, classFile);
  }

  @Override
  protected Class<?> findClass(String name) throws ClassNotFoundException {
    JavaFileObject classFile = classes.get(name);
    if (classFile == null)
      throw new ClassNotFoundException(name);
    try (InputStream stream = classFile.openInputStream()) {
      byte[] bytes = stream.readAllBytes();
      return defineClass(name, bytes, 0, bytes.length);
    } catch (IOException e) {
      throw new ClassNotFoundException(name, e);
    }
  }

  /**
   * Answers class files held in memory first, then asks the usual resource lookup.
   * Each call returns a new stream.
   */
  @Override
  public InputStream getResourceAsStream(String name) {
    if (name.endsWith(".class")) {
      JavaFileObject classFile = classes.get(name.substring(0, name.length() - ".class".length()).replace('/', '.'));
      if (classFile != null) {
        try {
          return classFile.openInputStream();
        } catch (IOException e) {
          throw new UncheckedIOException(e);
        }
      }
    }
    return super.getResourceAsStream(name);
  }
}
