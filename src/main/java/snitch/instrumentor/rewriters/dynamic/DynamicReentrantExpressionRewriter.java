/*
 * Turns a Soot Jimple value into a RewrittenValue by choosing, from the value's concrete kind, a
 * dedicated rewriter class built for that one expression. A caller passes rewrite the value and a
 * program-counter security label. The label is parked in the pc field, the shared value switch is
 * applied, and the switch's stored result is returned. Each dedicated rewriter is constructed with
 * a reference back to this instance, which gives it rewrite and the method instrumentation
 * environment, and most of them also receive the current label. Value kinds without a case, and
 * dynamic invocations, make rewrite throw UnsupportedOperationException.
 */
package snitch.instrumentor.rewriters.dynamic;

import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;
import snitch.instrumentor.rewriters.ModuledExpressionRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.RewrittenValue;
import snitch.instrumentor.rewriters.dynamic.expressions.arrays.ArrayRefRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.arrays.NewArrayRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.arrays.NewMultiArrayRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.AddOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.AndOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.CompareGreaterOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.CompareLesserOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.CompareOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.DivisionOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.EqualsOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.GreaterEqualsOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.GreaterOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.LesserEqualOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.LesserOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.MultiplyOperationRW;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.NotEqualsOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.OrOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.RemainderOperationRW;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.ShiftLeftOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.ShiftRightOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.SubtractionOperationRW;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.UnsignedShiftRightOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.binary.XorOperationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.ClassConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.DoubleConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.FloatConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.IntConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.LongConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.MethodHandleConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.MethodTypeConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.NullConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.constants.StringConstantRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.fields.InstanceFieldRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.fields.StaticFieldRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.identity.CatchRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.identity.ParameterRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.identity.ThisRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.invokes.InvokeInterfaceRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.invokes.InvokeSpecialRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.invokes.InvokeStaticRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.invokes.InvokeVirtualRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.unary.CastRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.unary.InstanceOfRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.unary.LengthRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.unary.NegationRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.unary.locals.LocalRewriter;
import snitch.instrumentor.rewriters.dynamic.expressions.unary.locals.NewRewriter;
import snitch.instrumentor.values.security.YSecurityLabel;

import soot.Local;
import soot.Value;
import soot.jimple.AbstractJimpleValueSwitch;
import soot.jimple.AddExpr;
import soot.jimple.AndExpr;
import soot.jimple.ArrayRef;
import soot.jimple.CastExpr;
import soot.jimple.CaughtExceptionRef;
import soot.jimple.ClassConstant;
import soot.jimple.CmpExpr;
import soot.jimple.CmpgExpr;
import soot.jimple.CmplExpr;
import soot.jimple.DivExpr;
import soot.jimple.DoubleConstant;
import soot.jimple.DynamicInvokeExpr;
import soot.jimple.EqExpr;
import soot.jimple.FloatConstant;
import soot.jimple.GeExpr;
import soot.jimple.GtExpr;
import soot.jimple.InstanceFieldRef;
import soot.jimple.InstanceOfExpr;
import soot.jimple.IntConstant;
import soot.jimple.InterfaceInvokeExpr;
import soot.jimple.LeExpr;
import soot.jimple.LengthExpr;
import soot.jimple.LongConstant;
import soot.jimple.LtExpr;
import soot.jimple.MethodHandle;
import soot.jimple.MethodType;
import soot.jimple.MulExpr;
import soot.jimple.NeExpr;
import soot.jimple.NegExpr;
import soot.jimple.NewArrayExpr;
import soot.jimple.NewExpr;
import soot.jimple.NewMultiArrayExpr;
import soot.jimple.NullConstant;
import soot.jimple.OrExpr;
import soot.jimple.ParameterRef;
import soot.jimple.RemExpr;
import soot.jimple.ShlExpr;
import soot.jimple.ShrExpr;
import soot.jimple.SpecialInvokeExpr;
import soot.jimple.StaticFieldRef;
import soot.jimple.StaticInvokeExpr;
import soot.jimple.StringConstant;
import soot.jimple.SubExpr;
import soot.jimple.ThisRef;
import soot.jimple.UshrExpr;
import soot.jimple.VirtualInvokeExpr;
import soot.jimple.XorExpr;

/**
 * An ExpressionRewriter that accepts a reference to itself
 * Based on it's input value a acctuall dedicate rewriter will be constructed
 */
class DynamicReentrantExpressionRewriter implements ModuledExpressionRewriter {

  /**
   * One switch instance is created per rewriter and reused for every rewrite call. Each case does
   * nothing but construct the matching rewriter and store it with setResult, so rewrite collects
   * that result after apply returns. Cases read the pc field at the moment they run, which is why
   * rewrite must assign it before applying the switch.
   */
  private final AbstractJimpleValueSwitch<RewrittenValue> visitor =
      new AbstractJimpleValueSwitch<RewrittenValue>() {
        // Object, single-dimension array and multi-dimension array allocations go to three
        // separate rewriters, each given the expression and the current pc label.
        @Override
        public void caseNewExpr(NewExpr value) {
          setResult(new NewRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseNewArrayExpr(NewArrayExpr value) {
          setResult(new NewArrayRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseNewMultiArrayExpr(NewMultiArrayExpr value) {
          setResult(new NewMultiArrayRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // Numeric, string, null, class, method type and method handle constants are each routed to
        // a rewriter of their own rather than one shared constant rewriter, and every one of them
        // is handed pc, so even a literal such as the int 5 is rewritten with the label in force
        // at that point as an argument.
        @Override
        public void caseIntConstant(IntConstant value) {
          setResult(new IntConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseFloatConstant(FloatConstant value) {
          setResult(new FloatConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseLongConstant(LongConstant value) {
          setResult(new LongConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseDoubleConstant(DoubleConstant value) {
          setResult(new DoubleConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseStringConstant(StringConstant value) {
          setResult(new StringConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseNullConstant(NullConstant value) {
          setResult(new NullConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseClassConstant(ClassConstant value) {
          setResult(new ClassConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseMethodType(MethodType value) {
          setResult(new MethodTypeConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseMethodHandle(MethodHandle value) {
          setResult(new MethodHandleConstantRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // The this, parameter and caught-exception references are built without pc; their
        // rewriters receive only this instance and the reference, so the current label is not
        // passed to them here.
        @Override
        public void caseThisRef(ThisRef value) {
          setResult(new ThisRewriter(DynamicReentrantExpressionRewriter.this, value));
        }

        @Override
        public void caseParameterRef(ParameterRef value) {
          setResult(new ParameterRewriter(DynamicReentrantExpressionRewriter.this, value));
        }

        @Override
        public void caseCaughtExceptionRef(CaughtExceptionRef value) {
          setResult(new CatchRewriter(DynamicReentrantExpressionRewriter.this, value));
        }

        // Instance field reads are given pc, whereas the static field case below constructs its
        // rewriter from only this instance and the reference.
        @Override
        public void caseInstanceFieldRef(InstanceFieldRef value) {
          setResult(new InstanceFieldRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseStaticFieldRef(StaticFieldRef value) {
          setResult(new StaticFieldRewriter(DynamicReentrantExpressionRewriter.this, value));
        }

        // Plain locals go to LocalRewriter without pc, like the identity references above.
        @Override
        public void caseLocal(Local value) {
          setResult(new LocalRewriter(DynamicReentrantExpressionRewriter.this, value));
        }

        // Array element accesses such as a[i] are given pc, unlike plain locals.
        @Override
        public void caseArrayRef(ArrayRef value) {
          setResult(new ArrayRefRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // Unlike defaultCase, this throws with no message, so the exception raised for a dynamic
        // invocation carries no type name.
        @Override
        public void caseDynamicInvokeExpr(DynamicInvokeExpr value) {
          //We should never see this expr
          throw new UnsupportedOperationException();
        }

        // The four invoke kinds handled here, interface, special, static and virtual, each map to
        // their own rewriter and all receive pc.
        @Override
        public void caseInterfaceInvokeExpr(InterfaceInvokeExpr value) {
          setResult(new InvokeInterfaceRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseSpecialInvokeExpr(SpecialInvokeExpr value) {
          setResult(new InvokeSpecialRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseStaticInvokeExpr(StaticInvokeExpr value) {
          setResult(new InvokeStaticRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseVirtualInvokeExpr(VirtualInvokeExpr value) {
          setResult(new InvokeVirtualRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // Negation, array length, casts and instanceof are single-operand expressions, and each is
        // rewritten with pc.
        @Override
        public void caseNegExpr(NegExpr value) {
          setResult(new NegationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseLengthExpr(LengthExpr value) {
          setResult(new LengthRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseCastExpr(CastExpr value) {
          setResult(new CastRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseInstanceOfExpr(InstanceOfExpr value) {
          setResult(new InstanceOfRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // The six condition expressions, !=, ==, >=, >, <= and <, each get a separate rewriter
        // carrying pc.
        @Override
        public void caseNeExpr(NeExpr value) {
          setResult(new NotEqualsOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseEqExpr(EqExpr value) {
          setResult(new EqualsOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseGeExpr(GeExpr value) {
          setResult(new GreaterEqualsOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseGtExpr(GtExpr value) {
          setResult(new GreaterOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseLeExpr(LeExpr value) {
          setResult(new LesserEqualOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseLtExpr(LtExpr value) {
          setResult(new LesserOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // CmpExpr is the three-way long comparison, while CmpgExpr and CmplExpr compare float or
        // double operands and differ only when an operand is NaN, where cmpg yields 1 and cmpl
        // yields -1, as in the JVM instructions they model; each of the three has its own
        // rewriter.
        @Override
        public void caseCmpExpr(CmpExpr value) {
          setResult(new CompareOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseCmpgExpr(CmpgExpr value) {
          setResult(new CompareGreaterOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseCmplExpr(CmplExpr value) {
          setResult(new CompareLesserOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // Bitwise and, or and xor follow the same pattern: the rewriter receives this instance,
        // the expression and pc.
        @Override
        public void caseAndExpr(AndExpr value) {
          setResult(new AndOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseOrExpr(OrExpr value) {
          setResult(new OrOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseXorExpr(XorExpr value) {
          setResult(new XorOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // The arithmetic cases include SubtractionOperationRW, MultiplyOperationRW and
        // RemainderOperationRW, whose names differ in style from the other rewriters but which are
        // constructed with the same three arguments.
        @Override
        public void caseAddExpr(AddExpr value) {
          setResult(new AddOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseSubExpr(SubExpr value) {
          setResult(new SubtractionOperationRW(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseDivExpr(DivExpr value) {
          setResult(new DivisionOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseMulExpr(MulExpr value) {
          setResult(new MultiplyOperationRW(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseRemExpr(RemExpr value) {
          setResult(new RemainderOperationRW(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // Left, arithmetic right and unsigned right shifts are kept apart because they differ on
        // negative operands, for example the int -8 >> 1 is -4 but -8 >>> 1 is 2147483644.
        @Override
        public void caseShlExpr(ShlExpr value) {
          setResult(new ShiftLeftOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseShrExpr(ShrExpr value) {
          setResult(new ShiftRightOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        @Override
        public void caseUshrExpr(UshrExpr value) {
          setResult(new UnsignedShiftRightOperationRewriter(DynamicReentrantExpressionRewriter.this, value, pc));
        }

        // Any value kind with no override above ends here, and the exception names its canonical
        // class so the unsupported kind can be identified. Because the exception propagates out of
        // apply, rewrite returns nothing and its reset of pc after apply does not run.
        @Override
        public void defaultCase(Object value) {
          throw new UnsupportedOperationException("Cannot instrument values of type "+value.getClass().getCanonicalName());
        }
      };
  /**
   * Per-method environment handed in at construction and returned unchanged by getEnvironment,
   * which the dedicated rewriters can reach through their reference to this instance.
   */
  private final MethodInstrumentationEnvironment mEnv;
  /**
   * Label for the expression currently being rewritten, holding the argument only for the span of
   * a rewrite call and read by the switch cases when they construct rewriters.
   */
  private YSecurityLabel pc;

  /**
   * The class is package-private, so despite the public constructor it can only be created from
   * within this package; the switch field is already built by its initializer by the time this
   * body runs.
   */
  public DynamicReentrantExpressionRewriter(MethodInstrumentationEnvironment mEnv){
    this.mEnv = mEnv;
  }

  @Override
  public MethodInstrumentationEnvironment getEnvironment() {
    return mEnv;
  }

  /**
   * Worked trace for an AddExpr a + 1 with label L: pc becomes L, apply dispatches to caseAddExpr,
   * which builds AddOperationRewriter(this, expr, L) and stores it; pc is then cleared and that
   * rewriter is returned as the RewrittenValue.
   */
  @Override
  public RewrittenValue rewrite(Value expr, YSecurityLabel pc) {
    this.pc = pc;
    expr.apply(visitor);
    // Clearing pc keeps one call's label from lingering in the field after rewrite returns; it is
    // safe to do before reading the result because the cases have already passed pc into the
    // rewriters they built.
    this.pc = null;
    // getResult yields the last rewriter stored by setResult during apply, typed as RewrittenValue
    // through the switch's generic parameter.
    return visitor.getResult();
  }

}
