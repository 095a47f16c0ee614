package snitch.utils.pointers;

/**
 * A mutable box holding one value, used as an out-parameter.
 * @param <T> The type of the value.
 */
public class Pointer<T> {
  private T value;

  /**
   * Creates an empty pointer, holding null.
   */
  public Pointer() {
  }

  public Pointer(T value) {
    this.value = value;
  }

  public T getValue() {
    return value;
  }

  public void setValue(T value) {
    this.value = value;
  }
}
