package snitch.instrumentor.annotations.unit;

/**
 * Trap handler on an {@link AnnotatedUnit}
 */
public class TrapHandlerAnnotation extends TrapAnnotation {
    /**
     * This distinct key is what DeclarationAnalysis checks with hasAnnotations to spot
     * handler-starting blocks.
     */
    @Override
    public Class<?> getAnnotationType() {
        return TrapHandlerAnnotation.class;
    }
}
