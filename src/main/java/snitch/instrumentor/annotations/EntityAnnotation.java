package snitch.instrumentor.annotations;

/**
 * Interface for an {@link EntityAnnotation} to an {@link AnnotatedEntity}.
 */
public interface EntityAnnotation {
    /**
     * Allow annotation subtypes to advertise the annotation class they are stored under.
     *
     * @return the class used as the key of this annotation.
     */
    Class<?> getAnnotationType();
}
