package snitch.instrumentor.utils.literals;

import soot.Type;
import soot.Value;
import soot.jimple.JimpleBody;

/**
 * A value constructor prepares a new constant value in jimple.
 * 
 * @param <T> is the Java type of the object being created.
 */
public interface ValueConstructor<T> {
  Class<? extends T> getJavaType();
  Type getType();
  Value getValue();
  /**
   * Code that must run before getValue is valid; it is empty for constants.
   */
  JimpleBody getAuxiliaryCode();
}
