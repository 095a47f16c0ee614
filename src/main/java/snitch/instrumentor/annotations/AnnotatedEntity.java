/*
 * Stores annotations in a map keyed by the class each one reports from getAnnotationType, so
 * callers look them up by that class and hold at most one annotation per type.
 */
package snitch.instrumentor.annotations;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Essentially a facade to encapsulate composition with a set of {@link EntityAnnotation}s, keyed by their
 * annotation type.
 */
public abstract class AnnotatedEntity {
    private final Map<Class<?>, EntityAnnotation> annotations = new HashMap<>();

    protected AnnotatedEntity() {
        ;
    }

    public void annotate(EntityAnnotation a) {
        // A second annotation reporting the same type replaces the earlier one rather than joining
        // it.
        annotations.put(a.getAnnotationType(), a);
    }

    public void annotate(Collection<EntityAnnotation> as) {
        for (EntityAnnotation a : as) annotate(a);
    }

    public <T extends EntityAnnotation> boolean hasAnnotations(Class<T> c) {
        return annotations.containsKey(c);
    }

    /**
     * Returns null when nothing is stored under c; otherwise the unchecked cast relies on the
     * annotation filed under c actually being a T.
     */
    public <T extends EntityAnnotation> T getAnnotations(Class<T> c) {
        return (T)annotations.get(c);
    }

    protected Collection<EntityAnnotation> allAnnotations() {
        return annotations.values();
    }
}
