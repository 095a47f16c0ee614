package snitch.labels;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Declares the order of the label classes: the annotated label sits directly above the given labels.
 * A label without this annotation is above no other label. The label compiler checks that the order is a lattice.
 */
@Retention(RetentionPolicy.SOURCE)
@Target(ElementType.TYPE)
public @interface Above {
  /** @return The labels directly below the annotated one. */
  Class<? extends RuntimeLabel>[] value();
}
