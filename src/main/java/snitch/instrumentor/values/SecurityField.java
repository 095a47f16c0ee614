package snitch.instrumentor.values;

import java.util.List;

import snitch.instrumentor.utils.utils.Converter;
import snitch.labels.RuntimeLabel;

import soot.Modifier;
import soot.SootField;
import soot.SootMethod;
import soot.VoidType;

public class SecurityField extends SootField {
    private final SootField mirroredField;
    private final SootMethod getter;
    private final SootMethod setter;

    private SecurityField(int mod, String name, SootField mirroredField) {
        // The field is named "label$" plus the mirrored field's name, typed RuntimeLabel, and
        // copies its modifiers.
        super("label$" + name, Converter.java2SootType(RuntimeLabel.class), mod);

        this.mirroredField = mirroredField;
        // The accessor names use this field's name, e.g. mirrored "f" gives "get$label$f". The
        // accessors keep the mirrored modifiers plus PUBLIC, less FINAL: an interface's method may
        // not be final, and a subclass field of the same name gets accessors that override these.
        int accessorModifiers = (getModifiers() | Modifier.PUBLIC) & ~Modifier.FINAL;
        getter = new SootMethod("get$" + getName(), List.of(), getType(), accessorModifiers);
        setter = new SootMethod("set$" + getName(), List.of(getType()), VoidType.v(), accessorModifiers);
    }

    public SecurityField(SootField mirroredField) {
        this(mirroredField.getModifiers(), mirroredField.getName(), mirroredField);
    }

    public SootField getMirroredField() {
        return mirroredField;
    }

    public SootMethod getGetter() {
        return getter;
    }

    public SootMethod getSetter() {
        return setter;
    }
}
