/*
 * Produces a Jimple value that evaluates to the java.lang.Class of a Soot type. Reference and
 * array types become a plain ClassConstant; a primitive or void type becomes a fresh local filled
 * from its wrapper's TYPE field by an assignment kept in a private auxiliary body. That body must
 * be copied into the target method through initialize before any statement there uses getValue.
 */
package snitch.instrumentor.utils.utils;

import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.BooleanType;
import soot.ByteType;
import soot.CharType;
import soot.DoubleType;
import soot.FloatType;
import soot.IntType;
import soot.Local;
import soot.LongType;
import soot.ShortType;
import soot.SootField;
import soot.Type;
import soot.TypeSwitch;
import soot.Value;
import soot.VoidType;
import soot.jimple.ClassConstant;
import soot.jimple.JimpleBody;

public class SmartClassConstant {

    /**
     * Shared by all instances so generated locals get distinct names cc0, cc1 and so on.
     */
    private static int counter = 0;
    private final static String BOX_PRIMITIVE_TYPE;

    static {
        try {
            // Read reflectively from Integer: the name of the static field that holds a wrapper's
            // primitive Class.
            BOX_PRIMITIVE_TYPE = Integer.class.getDeclaredField("TYPE").getName();
        } catch (NoSuchFieldException e) {
            throw new Error(e);
        }
    }

    /**
     * One shared switch: apply stores a result that getResult reads right after; non-primitive
     * types leave null.
     */
    private final static TypeSwitch<Class<?>> tryAsPrimitive = new TypeSwitch<Class<?>>() {
        @Override
        public void caseBooleanType(BooleanType t) {
            setResult(Boolean.class);
        }

        @Override
        public void caseByteType(ByteType t) {
            setResult(Byte.class);
        }

        @Override
        public void caseCharType(CharType t) {
            setResult(Character.class);
        }

        @Override
        public void caseDoubleType(DoubleType t) {
            setResult(Double.class);
        }

        @Override
        public void caseFloatType(FloatType t) {
            setResult(Float.class);
        }

        @Override
        public void caseIntType(IntType t) {
            setResult(Integer.class);
        }

        @Override
        public void caseLongType(LongType t) {
            setResult(Long.class);
        }

        @Override
        public void caseShortType(ShortType t) {
            setResult(Short.class);
        }

        @Override
        public void caseVoidType(VoidType t) {
            setResult(Void.class);
        }

        @Override
        public void defaultCase(Type t) {
            setResult(null);
        }
    };

    private final JimpleBody auxiliaryCode;
    private final Value constant;

    SmartClassConstant(Type type) {
        Class<?> primitiveWrapper;
        type.apply(tryAsPrimitive);
        if ((primitiveWrapper = tryAsPrimitive.getResult()) != null) {
            auxiliaryCode = SootUtils.JimpleBody();
            constant = classFromPrimitive(primitiveWrapper);
        } else {
            // The auxiliary body stays empty here, so initialize adds nothing.
            auxiliaryCode = SootUtils.JimpleBody();
            constant = ClassConstant.fromType(type);
        }
    }

    private Local classFromPrimitive(Class<?> box) {
        // Typed java.lang.Class; for IntType it will receive Integer.TYPE.
        Local l = JimpleExpressions.Local("cc" + counter++, Converter.java2SootClass(Class.class));
        auxiliaryCode.getLocals().add(l);
        SootField type;
        try {
            type = Converter.java2SootField(box.getDeclaredField(BOX_PRIMITIVE_TYPE));
        } catch (NoSuchFieldException e) {
            throw new Error(e);
        }
        // The only unit of the auxiliary body; the local holds nothing until this runs in the
        // target method.
        auxiliaryCode.getUnits().add(JimpleStatements.Assignment(l, JimpleExpressions.Field(type)));
        return l;
    }

    public JimpleBody getAuxiliaryCode() {
        return auxiliaryCode;
    }

    /**
     * Writes the auxiliary code into the writer: its locals, then its units.
     */
    public void initialize(OmniWriter writer) {
        writer.getBody().getLocals().addAll(auxiliaryCode.getLocals());
        writer.$(auxiliaryCode.getUnits());
    }

    /**
     * Deferred form of initialize for writer chains; hands back the same writer.
     */
    public Writing<OmniWriter, OmniWriter> initialize() {
        return (OmniWriter w) -> {
            initialize(w);
            return w;
        };
    }

    /**
     * A Local for primitive and void types, a ClassConstant otherwise.
     */
    public Value getValue() {
        return constant;
    }

}
