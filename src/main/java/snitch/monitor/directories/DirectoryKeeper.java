package snitch.monitor.directories;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Holds the directories of the handles given out while instrumenting, and writes them to (or reads
 * them from) the handles file. The file is UTF-8 text, one tab-separated entry per line:
 * <pre>
 * C  class
 * M  handle  CLINIT|INIT|STATIC|INSTANCE  class  subSignature
 * S  handle  class  field
 * I  handle  class  field
 * </pre>
 */
public class DirectoryKeeper {
  private static final DirectoryKeeper INSTANCE = new DirectoryKeeper();

  private final ClassDirectory classDirectory = new ClassDirectory();
  private final MethodDirectory methodDirectory = new MethodDirectory();
  private final StaticFieldDirectory staticFieldDirectory = new StaticFieldDirectory();
  private final InstanceFieldDirectory instanceFieldDirectory = new InstanceFieldDirectory();

  private DirectoryKeeper() {
  }

  /** @return The directories filled by the instrumentor in this JVM. */
  public static DirectoryKeeper getInstance() {
    return INSTANCE;
  }

  public ClassDirectory getClassDirectory() {
    return classDirectory;
  }

  public MethodDirectory getMethodDirectory() {
    return methodDirectory;
  }

  public StaticFieldDirectory getStaticFieldDirectory() {
    return staticFieldDirectory;
  }

  public InstanceFieldDirectory getInstanceFieldDirectory() {
    return instanceFieldDirectory;
  }

  /**
   * Writes every directory, sorted, in the handles file format. The stream is flushed, not closed.
   * @param out The stream to write to.
   * @throws IOException If writing fails.
   */
  public void write(OutputStream out) throws IOException {
    Writer writer = new OutputStreamWriter(out, StandardCharsets.UTF_8);
    for (String name : classDirectory.names())
      writer.write("C\t" + name + "\n");
    for (Map.Entry<Long, MethodDirectory.Method> e : methodDirectory.methods().entrySet()) {
      MethodDirectory.Method m = e.getValue();
      writer.write("M\t" + e.getKey() + "\t" + m.kind() + "\t" + m.className() + "\t" + m.subSignature() + "\n");
    }
    writeFields(writer, "S", staticFieldDirectory);
    writeFields(writer, "I", instanceFieldDirectory);
    writer.flush();
  }

  private static void writeFields(Writer writer, String tag, FieldDirectory directory) throws IOException {
    for (Map.Entry<Long, FieldDirectory.Field> e : directory.fields().entrySet())
      writer.write(tag + "\t" + e.getKey() + "\t" + e.getValue().className() + "\t" + e.getValue().fieldName() + "\n");
  }

  /**
   * Reads a handles file written by {@link #write(OutputStream)}.
   * @param in The stream to read; it is not closed.
   * @return New directories holding the file's entries (the JVM's own keeper is left as it is).
   * @throws IOException If reading fails or a line is malformed.
   */
  public static DirectoryKeeper read(InputStream in) throws IOException {
    DirectoryKeeper keeper = new DirectoryKeeper();
    BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
    String line;
    for (int number = 1; (line = reader.readLine()) != null; number++) {
      if (line.isEmpty())
        continue;
      String[] f = line.split("\t", -1);
      try {
        switch (f[0]) {
          case "C" -> keeper.classDirectory.addClass(f[1]);
          case "M" -> keeper.methodDirectory.add(Long.parseLong(f[1]), MethodDirectory.Kind.valueOf(f[2]), f[3], f[4]);
          case "S" -> keeper.staticFieldDirectory.addField(Long.parseLong(f[1]), f[2], f[3]);
          case "I" -> keeper.instanceFieldDirectory.addField(Long.parseLong(f[1]), f[2], f[3]);
          default -> throw new IllegalArgumentException(f[0]);
        }
      } catch (RuntimeException e) {
        throw new IOException("Malformed handles line " + number + ": " + line, e);
      }
    }
    return keeper;
  }
}
