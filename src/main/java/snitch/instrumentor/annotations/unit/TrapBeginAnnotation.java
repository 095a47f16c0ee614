package snitch.instrumentor.annotations.unit;

/**
 * Trap start on an {@link AnnotatedUnit}
 */
public class TrapBeginAnnotation extends TrapAnnotation {
    /**
     * Keyed by its own class, so one unit can be begin, end and handler at once.
     */
    @Override
    public Class<?> getAnnotationType() {
        return TrapBeginAnnotation.class;
    }
}
