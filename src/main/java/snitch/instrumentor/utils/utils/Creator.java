/*
 * Builds new Soot methods, attached to no class, from reflected methods and constructors; a
 * constructor keeps its reflected name and gets a void return type.
 */
package snitch.instrumentor.utils.utils;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import soot.SootMethod;
import soot.VoidType;

public class Creator {

    public static SootMethod fromJavaMethod(Method method) {
        return new SootMethod(method.getName(), Converter.mapParameters(method), Converter.mapReturn(method));
    }

    public static SootMethod fromJavaConstructor(Constructor<?> constructor) {
        return new SootMethod(constructor.getName(), Converter.mapParameters(constructor), VoidType.v());
    }
}
