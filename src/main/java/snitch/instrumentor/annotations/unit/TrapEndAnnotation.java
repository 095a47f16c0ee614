package snitch.instrumentor.annotations.unit;

/**
 * Trap end on an {@link AnnotatedUnit}
 */
public class TrapEndAnnotation extends TrapAnnotation {
    /**
     * Its key is separate from the begin and handler keys, so all three annotations coexist on one
     * unit.
     */
    @Override
    public Class<?> getAnnotationType() {
        return TrapEndAnnotation.class;
    }
}
