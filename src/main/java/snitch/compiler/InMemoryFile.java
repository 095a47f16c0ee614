package snitch.compiler;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.tools.SimpleJavaFileObject;

/**
 * A Java source or class file held in memory.
 * Every read gets a fresh stream over the current content; every write replaces the content when its stream closes.
 */
public class InMemoryFile extends SimpleJavaFileObject {

  /** The file's content (UTF-8 text for a source file). */
  private byte[] content = new byte[0];

  /**
   * @param binaryName The binary name of the class (e.g. "a.b.C" or "a.b.C$D").
   * @param kind The kind of the file.
   */
  private InMemoryFile(String binaryName, Kind kind) {
    // javac checks that a public class sits in a file named after it, through the path of this URI.
    super(URI.create("mem:///" + binaryName.replace('.', '/') + kind.extension), kind);
  }

  /**
   * @param binaryName The binary name of the class.
   * @return An empty class file for that class.
   */
  public static InMemoryFile InMemoryClassFile(String binaryName) {
    return new InMemoryFile(binaryName, Kind.CLASS);
  }

  /**
   * @param binaryName The binary name of the class declared in the source.
   * @return An empty source file for that class.
   */
  public static InMemoryFile InMemorySourceFile(String binaryName) {
    return new InMemoryFile(binaryName, Kind.SOURCE);
  }

  /**
   * Replaces the content of this file with the content of a file on disk.
   * @param file The file to read.
   * @throws IOException If the file cannot be read.
   */
  public void readFromDisk(File file) throws IOException {
    content = Files.readAllBytes(file.toPath());
  }

  @Override
  public InputStream openInputStream() {
    return new ByteArrayInputStream(content);
  }

  @Override
  public OutputStream openOutputStream() {
    return new ByteArrayOutputStream() {
      @Override
      public void close() {
        content = toByteArray();
      }
    };
  }

  @Override
  public Writer openWriter() {
    return new OutputStreamWriter(openOutputStream(), StandardCharsets.UTF_8);
  }

  @Override
  public CharSequence getCharContent(boolean ignoreEncodingErrors) {
    return new String(content, StandardCharsets.UTF_8);
  }
}
