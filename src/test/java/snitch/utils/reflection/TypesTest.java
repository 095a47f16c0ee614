/*
 * Checks that Types.loadClass resolves primitive names and array suffixes on its own, and calls
 * the given loader function only with the element class name.
 */
package snitch.utils.reflection;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

import org.junit.jupiter.api.Test;

class TypesTest {
  @Test
  void primitivesAndArraysAreResolvedWithoutTheLoader() {
    var asked = new ArrayList<String>();
    Function<String, Class<?>> loader = name -> {
      asked.add(name);
      try {
        return Class.forName(name);
      } catch (ClassNotFoundException e) {
        throw new RuntimeException(e);
      }
    };

    assertEquals(int[][].class, Types.loadClass("int[][]", loader));
    assertEquals(boolean.class, Types.loadClass("boolean", loader));
    assertEquals(String[].class, Types.loadClass("java.lang.String[]", loader));
    // Of the three calls, only java.lang.String reached the loader, and only once. The loader saw
    // the bare name, without the [] suffix.
    assertEquals(List.of("java.lang.String"), asked);
  }
}
