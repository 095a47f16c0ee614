/*
 * Factories for Jimple constant values. byte, short, char and boolean all become IntConstant, as
 * Jimple keeps them as ints, and the Class overloads return a SmartClassConstant that may need
 * initializing before use.
 */
package snitch.instrumentor.utils.utils;

import java.util.List;

import soot.SootClass;
import soot.SootFieldRef;
import soot.SootMethodRef;
import soot.Type;
import soot.jimple.DoubleConstant;
import soot.jimple.FloatConstant;
import soot.jimple.IntConstant;
import soot.jimple.LongConstant;
import soot.jimple.MethodHandle;
import soot.jimple.MethodType;
import soot.jimple.NullConstant;
import soot.jimple.StringConstant;

public class SootConstant {

    public static IntConstant Byte(byte v) {
        return IntConstant.v(v);
    }

    public static IntConstant Short(short v) {
        return IntConstant.v(v);
    }

    public static IntConstant Int(int v) {
        return IntConstant.v(v);
    }

    public static LongConstant Long(long v) {
        return LongConstant.v(v);
    }

    public static FloatConstant Float(float v) {
        return FloatConstant.v(v);
    }

    public static DoubleConstant Double(double v) {
        return DoubleConstant.v(v);
    }

    /**
     * true maps to 1 and false to 0.
     */
    public static IntConstant Bool(boolean v) {
        return IntConstant.v(v ? 1 : 0);
    }

    /**
     * Widened to its code unit, e.g. 'A' becomes 65.
     */
    public static IntConstant Char(char v) {
        return IntConstant.v(v);
    }

    public static StringConstant String(String v) {
        return StringConstant.v(v);
    }

    public static NullConstant Null() {
        return NullConstant.v();
    }

    /**
     * Maps the Java class to a Soot type first, loading it into the Scene if needed; int.class
     * stays a primitive type.
     */
    public static SmartClassConstant Class(Class<?> t) {
        return Class(Converter.java2SootType(t));
    }

    public static SmartClassConstant Class(SootClass t) {
        return Class(t.getType());
    }

    public static SmartClassConstant Class(Type t) {
        return new SmartClassConstant(t);
    }

    public static MethodType MethodType(List<Type> pType, Type rType) {
        return MethodType.v(pType, rType);
    }

    /**
     * kind is the JVM method-handle reference kind, passed through unchanged.
     */
    public static MethodHandle MethodHandle(SootMethodRef r, int kind) {
        return MethodHandle.v(r, kind);
    }

    public static MethodHandle MethodHandle(SootFieldRef r, int kind) {
        return MethodHandle.v(r, kind);
    }

}
