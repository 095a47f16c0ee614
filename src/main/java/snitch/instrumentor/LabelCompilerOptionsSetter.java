package snitch.instrumentor;

import java.io.File;

/**
 * Default option for the front-end label compiler.
 */
public class LabelCompilerOptionsSetter implements LabelCompilerOptions {

  private File sources = null;
  private File classes = null;
  private boolean jar = false;

  @Override
  public boolean isRunning() {
    // Running depends only on the sources directory. A null classes directory is not checked here.
    return sources != null;
  }

  /**
   * Sets the root directory of the label specifications.
   * @param sourcesDir The new directory.
   */
  public void setLabelSourcesRootDir(File sourcesDir) {
    // Main passes null when -labelsIn is absent, which turns the label compiler off.
    sources = sourcesDir;
  }

  @Override
  public File getLabelSourcesRootDir() {
    return sources;
  }

  /**
   * Sets the root directory of the label classes.
   * @param classesDir The new directory.
   */
  public void setLabelClassesRootDir(File classesDir) {
    classes = classesDir;
  }

  @Override
  public File getLabelClassesRootDir() {
    return classes;
  }

  /**
   * Enables or disables the compilation as .jar of the label files.
   * @param jar Whether the label will be compiled as a jar.
   */
  public void setJar(boolean jar) {
    // Main sets this to true unless "--labels-no-jar" is present.
    this.jar = jar;
  }

  @Override
  public boolean outputsJar() {
    return jar;
  }

  @Override
  public String toString() {
    return  "LabelCompilerOptions: {\n"
          + "  sources: " + sources + ";\n"
          + "  classes: " + classes + ";\n"
          + "  jar: " + jar + ";\n"
          + "}";
  }
}
