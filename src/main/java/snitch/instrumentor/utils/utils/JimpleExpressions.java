/*
 * Static factories over the Jimple singleton for Jimple values: locals, this and parameter
 * references, field and array references, allocations, invocations, casts, and arithmetic,
 * comparison and bitwise expressions. Overloads taking a SootClass or SootMethod first turn it
 * into a type or reference (RefType.v, getType, makeRef) and then call the type- or
 * reference-based form. Each result is a free-standing value; a caller places it into a statement
 * built by JimpleStatements and into a body.
 */
package snitch.instrumentor.utils.utils;

import java.util.List;

import soot.ArrayType;
import soot.Local;
import soot.RefType;
import soot.SootClass;
import soot.SootField;
import soot.SootMethod;
import soot.SootMethodRef;
import soot.Type;
import soot.Value;
import soot.jimple.AddExpr;
import soot.jimple.AndExpr;
import soot.jimple.ArrayRef;
import soot.jimple.CastExpr;
import soot.jimple.CaughtExceptionRef;
import soot.jimple.CmpExpr;
import soot.jimple.CmpgExpr;
import soot.jimple.CmplExpr;
import soot.jimple.DivExpr;
import soot.jimple.DynamicInvokeExpr;
import soot.jimple.EqExpr;
import soot.jimple.GeExpr;
import soot.jimple.GtExpr;
import soot.jimple.InstanceFieldRef;
import soot.jimple.InstanceOfExpr;
import soot.jimple.InterfaceInvokeExpr;
import soot.jimple.Jimple;
import soot.jimple.LeExpr;
import soot.jimple.LengthExpr;
import soot.jimple.LtExpr;
import soot.jimple.MulExpr;
import soot.jimple.NeExpr;
import soot.jimple.NegExpr;
import soot.jimple.NewArrayExpr;
import soot.jimple.NewExpr;
import soot.jimple.NewMultiArrayExpr;
import soot.jimple.OrExpr;
import soot.jimple.ParameterRef;
import soot.jimple.RemExpr;
import soot.jimple.ShlExpr;
import soot.jimple.ShrExpr;
import soot.jimple.SpecialInvokeExpr;
import soot.jimple.StaticFieldRef;
import soot.jimple.StaticInvokeExpr;
import soot.jimple.SubExpr;
import soot.jimple.ThisRef;
import soot.jimple.UshrExpr;
import soot.jimple.VirtualInvokeExpr;
import soot.jimple.XorExpr;

public class JimpleExpressions {

    /**
     * Takes the local's type from the class's RefType.
     */
    public static Local Local(String name, SootClass t) {
        return Local(name, t.getType());
    }

    /**
     * The new local belongs to no body; it has to be added to a body's locals, as
     * SmartClassConstant does, before statements there use it.
     */
    public static Local Local(String name, Type t) {
        return Jimple.v().newLocal(name, t);
    }

    public static ThisRef This(SootClass t) {
        return This(RefType.v(t));
    }

    /**
     * Casts to RefType, so a primitive or array type throws ClassCastException here.
     */
    public static ThisRef This(Type t) {
        return This((RefType) t);
    }

    public static ThisRef This(RefType t) {
        return Jimple.v().newThisRef(t);
    }

    /**
     * idx is the zero-based parameter position; in Jimple such a reference is the right side of an
     * identity statement.
     */
    public static ParameterRef Parameter(SootClass t, int idx) {
        return Parameter(RefType.v(t), idx);
    }

    public static ParameterRef Parameter(Type t, int idx) {
        return Jimple.v().newParameterRef(t, idx);
    }

    /**
     * Refers to the exception being handled; in Jimple it sits on the right of an identity
     * statement at the start of a handler.
     */
    public static CaughtExceptionRef Exception() {
        return Jimple.v().newCaughtExceptionRef();
    }

    /**
     * Static access: no base value, the field is reached through its reference alone.
     */
    public static StaticFieldRef Field(SootField field) {
        return Jimple.v().newStaticFieldRef(field.makeRef());
    }

    public static InstanceFieldRef Field(Value base, SootField field) {
        return Jimple.v().newInstanceFieldRef(base, field.makeRef());
    }

    public static NewExpr New(SootClass t) {
        return New(RefType.v(t));
    }

    /**
     * Like This(Type), the cast rejects non-reference types with ClassCastException.
     */
    public static NewExpr New(Type t) {
        return New((RefType) t);
    }

    public static NewExpr New(RefType t) {
        return Jimple.v().newNewExpr(t);
    }

    /**
     * One-dimensional allocation whose elements have type t and whose length is size.
     */
    public static NewArrayExpr NewArray(Type t, Value size) {
        return Jimple.v().newNewArrayExpr(t, size);
    }

    /**
     * Adds one array dimension to t before delegating, so an int element type is passed on as
     * int[].
     */
    public static NewMultiArrayExpr NewArray(Type t, List<Value> sizes) {
        return NewArray(t.getArrayType(), sizes);
    }

    public static NewMultiArrayExpr NewArray(ArrayType t, List<Value> sizes) {
        return Jimple.v().newNewMultiArrayExpr(t, sizes);
    }

    public static ArrayRef ArrayElement(Value base, Value idx) {
        return Jimple.v().newArrayRef(base, idx);
    }

    public static DynamicInvokeExpr InvokeDynamic(SootMethodRef bootstrap, List<Value> bootstrapArgs, SootMethod m, List<Value> args) {
        return Jimple.v().newDynamicInvokeExpr(bootstrap, bootstrapArgs, m.makeRef(), args);
    }

    /**
     * Same as the form above, also passing tag to the dynamic invoke expression.
     */
    public static DynamicInvokeExpr InvokeDynamic(SootMethodRef bootstrap, List<Value> bootstrapArgs, SootMethod m, int tag, List<Value> args) {
        return Jimple.v().newDynamicInvokeExpr(bootstrap, bootstrapArgs, m.makeRef(), tag, args);
    }

    /**
     * Each invoke kind has a varargs and a List form that build the same expression; base is the
     * receiver local.
     */
    public static InterfaceInvokeExpr InvokeInterface(Local base, SootMethod m, Value... args) {
        return Jimple.v().newInterfaceInvokeExpr(base, m.makeRef(), args);
    }

    public static InterfaceInvokeExpr InvokeInterface(Local base, SootMethod m, List<Value> args) {
        return Jimple.v().newInterfaceInvokeExpr(base, m.makeRef(), args);
    }

    /**
     * Special invokes are the JVM form for constructors, private methods and super calls.
     */
    public static SpecialInvokeExpr InvokeSpecial(Local base, SootMethod m, Value... args) {
        return Jimple.v().newSpecialInvokeExpr(base, m.makeRef(), args);
    }

    public static SpecialInvokeExpr InvokeSpecial(Local base, SootMethod m, List<Value> args) {
        return Jimple.v().newSpecialInvokeExpr(base, m.makeRef(), args);
    }

    public static VirtualInvokeExpr InvokeVirtual(Local base, SootMethod m, Value... args) {
        return Jimple.v().newVirtualInvokeExpr(base, m.makeRef(), args);
    }

    public static VirtualInvokeExpr InvokeVirtual(Local base, SootMethod m, List<Value> args) {
        return Jimple.v().newVirtualInvokeExpr(base, m.makeRef(), args);
    }

    /**
     * Static invokes take no receiver.
     */
    public static StaticInvokeExpr InvokeStatic(SootMethod m, Value... args) {
        return Jimple.v().newStaticInvokeExpr(m.makeRef(), args);
    }

    public static StaticInvokeExpr InvokeStatic(SootMethod m, List<Value> args) {
        return Jimple.v().newStaticInvokeExpr(m.makeRef(), args);
    }

    public static NegExpr Negation(Value v) {
        return Jimple.v().newNegExpr(v);
    }

    public static LengthExpr Length(Value v) {
        return Jimple.v().newLengthExpr(v);
    }

    public static InstanceOfExpr InstanceOf(Value v, SootClass t) {
        return Jimple.v().newInstanceOfExpr(v, t.getType());
    }

    public static InstanceOfExpr InstanceOf(Value v, Type t) {
        return Jimple.v().newInstanceOfExpr(v, t);
    }

    public static CastExpr Cast(Value v, SootClass t) {
        return Cast(v, t.getType());
    }

    public static CastExpr Cast(Value v, Type t) {
        return Jimple.v().newCastExpr(v, t);
    }

    public static AddExpr Add(Value v0, Value v1) {
        return Jimple.v().newAddExpr(v0, v1);
    }

    public static SubExpr Subtract(Value v0, Value v1) {
        return Jimple.v().newSubExpr(v0, v1);
    }

    public static DivExpr Divide(Value v0, Value v1) {
        return Jimple.v().newDivExpr(v0, v1);
    }

    public static MulExpr Multiply(Value v0, Value v1) {
        return Jimple.v().newMulExpr(v0, v1);
    }

    /**
     * Builds a remainder whose sign follows the dividend, e.g. -7 modulo 3 gives -1.
     */
    public static RemExpr Modulo(Value v0, Value v1) {
        return Jimple.v().newRemExpr(v0, v1);
    }

    public static ShlExpr ShiftLeft(Value v0, Value v1) {
        return Jimple.v().newShlExpr(v0, v1);
    }

    /**
     * Arithmetic shift copying the sign bit, e.g. -8 shifted by 1 gives -4; UnsignedShiftRight
     * fills with zeros instead.
     */
    public static ShrExpr ShiftRight(Value v0, Value v1) {
        return Jimple.v().newShrExpr(v0, v1);
    }

    public static UshrExpr UnsignedShiftRight(Value v0, Value v1) {
        return Jimple.v().newUshrExpr(v0, v1);
    }

    /**
     * These condition expressions are what If in JimpleStatements takes as its condition.
     */
    public static EqExpr Equal(Value v0, Value v1) {
        return Jimple.v().newEqExpr(v0, v1);
    }

    public static NeExpr NotEqual(Value v0, Value v1) {
        return Jimple.v().newNeExpr(v0, v1);
    }

    public static GtExpr Greater(Value v0, Value v1) {
        return Jimple.v().newGtExpr(v0, v1);
    }

    public static GeExpr GreaterEqual(Value v0, Value v1) {
        return Jimple.v().newGeExpr(v0, v1);
    }

    public static LtExpr Lesser(Value v0, Value v1) {
        return Jimple.v().newLtExpr(v0, v1);
    }

    public static LeExpr LesserEqual(Value v0, Value v1) {
        return Jimple.v().newLeExpr(v0, v1);
    }

    /**
     * Builds a cmp expression, which yields -1, 0 or 1 by ordering the two values rather than a
     * boolean.
     */
    public static CmpExpr FPEqual(Value v0, Value v1) {
        return Jimple.v().newCmpExpr(v0, v1);
    }

    /**
     * cmpg and cmpl both give -1, 0 or 1 and differ only when an operand is NaN: cmpg then yields
     * 1, FPLesser's cmpl yields -1.
     */
    public static CmpgExpr FPGreater(Value v0, Value v1) {
        return Jimple.v().newCmpgExpr(v0, v1);
    }

    public static CmplExpr FPLesser(Value v0, Value v1) {
        return Jimple.v().newCmplExpr(v0, v1);
    }

    /**
     * Bitwise operators; since Jimple keeps booleans as ints, they also combine 0/1 flags.
     */
    public static AndExpr And(Value v0, Value v1) {
        return Jimple.v().newAndExpr(v0, v1);
    }

    public static OrExpr Or(Value v0, Value v1) {
        return Jimple.v().newOrExpr(v0, v1);
    }

    public static XorExpr Xor(Value v0, Value v1) {
        return Jimple.v().newXorExpr(v0, v1);
    }

}
