package snitch.utils;

/**
 * The single value of a type used where a type argument stands for "nothing".
 */
public final class Nil {
  private static final Nil NIL = new Nil();

  private Nil() {
  }

  public static Nil Nil() {
    return NIL;
  }
}
