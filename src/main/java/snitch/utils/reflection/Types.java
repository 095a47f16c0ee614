package snitch.utils.reflection;

import java.util.function.Function;

/**
 * Class loading from type names.
 */
public final class Types {
  private Types() {
  }

  /**
   * Loads the class named by typeName, a primitive or binary class name followed by one "[]" per
   * array dimension, e.g. "int[][]" or "java.lang.String[]". Primitives are resolved here; only
   * the base name of a reference type is passed to referenceLoader.
   */
  public static Class<?> loadClass(String typeName, Function<String, Class<?>> referenceLoader) {
    String base = typeName;
    int dimensions = 0;
    while (base.endsWith("[]")) {
      base = base.substring(0, base.length() - 2);
      dimensions++;
    }
    Class<?> c = switch (base) {
      case "boolean" -> boolean.class;
      case "byte" -> byte.class;
      case "char" -> char.class;
      case "short" -> short.class;
      case "int" -> int.class;
      case "long" -> long.class;
      case "float" -> float.class;
      case "double" -> double.class;
      case "void" -> void.class;
      default -> referenceLoader.apply(base);
    };
    for (int i = 0; i < dimensions; i++) {
      c = c.arrayType();
    }
    return c;
  }
}
