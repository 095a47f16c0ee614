/*
 * Translates Java reflection classes, types, fields, methods and constructors into Soot ones, and
 * Soot types back into Java classes. Each Java-to-Soot lookup goes through java2SootClass on the
 * global Soot Scene, which may load classes into it; member lookups pair that class with parameter
 * types mapped one by one through java2SootType.
 */
package snitch.instrumentor.utils.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Executable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.stream.Stream;

import snitch.utils.reflection.Types;

import soot.Scene;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.Type;

public class Converter {

    public static String className(Class<?> javaClass) {
        return javaClass.getName();
    }

    public static Class<?> sootClass2Java(SootClass sootClass) {
        return sootType2Java(sootClass.getType());
    }

    /**
     * Resolves the type by its textual form; the loader passed in uses Class.forName and turns a
     * missing class into an unchecked RuntimeException.
     */
    public static Class<?> sootType2Java(Type sootType) {
        String t = sootType.toString();
        return Types.loadClass(t, cn -> {
            try {
                return Class.forName(cn);
            } catch (ClassNotFoundException ex) {
                throw new RuntimeException(ex);
            }
        });
    }

    public static SootClass java2SootClass(Class<?> javaType) {
        return java2SootClass(className(javaType));
    }

    /**
     * A class already in the Scene is reused only when resolved to BODIES; one known at a lower
     * level, or not known at all, goes through loadClassAndSupport. sc is assigned only when
     * containsClass is true, because && short-circuits.
     */
    public static SootClass java2SootClass(String className) {
        SootClass sc;
        if (Scene.v().containsClass(className)
                && (sc = Scene.v().getSootClass(className)).resolvingLevel() == SootClass.BODIES) {
            return sc;
        } else {
            return Scene.v().loadClassAndSupport(className);
        }
    }

    /**
     * Peels array dimensions first: int[][] gives arrCtr 2 and component int, int is looked up by
     * name in the Scene, then getArrayType runs twice to rebuild int[][]; String[] instead loads
     * String's class.
     */
    public static Type java2SootType(Class<?> javaType) {
        int arrCtr = 0;
        Class<?> jComponent;
        for (jComponent = javaType; jComponent.getComponentType() != null; jComponent = jComponent.getComponentType()) {
            arrCtr++;
        }
        Type t = jComponent.isPrimitive() ? java2SootType(jComponent.getCanonicalName()) : java2SootClass(jComponent).getType();
        for (int i = 0; i < arrCtr; i++) {
            t = t.getArrayType();
        }
        return t;
    }

    public static Type java2SootType(String className) {
        return Scene.v().getType(className);
    }

    /**
     * Matches by field name only, inside the declaring class loaded above.
     */
    public static SootField java2SootField(Field f) {
        return java2SootClass(f.getDeclaringClass()).getFieldByName(f.getName());
    }

    /**
     * Keeps parameter order; a method without parameters yields an empty list.
     */
    public static List<Type> mapParameters(Executable exe) {
        return Stream.of(exe.getParameterTypes()).map(Converter::java2SootType).toList();
    }

    public static Type mapReturn(Method m) {
        return java2SootType(m.getReturnType());
    }

    /**
     * Only name and mapped parameter types select the method; the return type plays no part.
     */
    public static SootMethod java2SootMethod(Method m) {
        return java2SootClass(m.getDeclaringClass()).getMethod(m.getName(), mapParameters(m));
    }

    /**
     * Constructors are found under Soot's reserved constructor name.
     */
    public static SootMethod java2SootConstructor(Constructor<?> c) {
        return java2SootClass(c.getDeclaringClass()).getMethod(SootName.INIT, mapParameters(c));
    }

}
