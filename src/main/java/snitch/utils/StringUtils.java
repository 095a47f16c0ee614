package snitch.utils;

import java.util.Collection;
import java.util.stream.Collectors;

/**
 * String helpers.
 */
public final class StringUtils {
  private StringUtils() {
  }

  /**
   * Joins the elements' string forms with ", ", without brackets; an empty collection gives "".
   */
  public static String collectionToString(Collection<?> c) {
    return c.stream().map(String::valueOf).collect(Collectors.joining(", "));
  }
}
