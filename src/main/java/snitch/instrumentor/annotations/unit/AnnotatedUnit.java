/*
 * Ties one annotation holder to a Soot Unit by attaching a tag whose only job is to point back at
 * the holder. annotationsOf uses that tag so that all later lookups on the same unit reach the
 * same holder. Each holder also wraps itself in a graph node. Equality and hashing follow the
 * wrapped unit.
 */
package snitch.instrumentor.annotations.unit;

import java.util.Iterator;

import snitch.instrumentor.annotations.AnnotatedEntity;
import snitch.instrumentor.annotations.EntityAnnotation;
import snitch.utils.graph.GenericNode;
import snitch.utils.graph.Node;

import soot.Unit;
import soot.tagkit.AttributeValueException;
import soot.tagkit.Tag;

/**
 * Extension of {@link AnnotatedEntity} in order to allow {@link Unit}s to hold annotations, attached to the
 * {@link Unit} through a {@link Tag}.
 */
public class AnnotatedUnit extends AnnotatedEntity {
    private static final String TAG_NAME = AnnotatedUnit.class.getCanonicalName();
    private final Unit u;
    private final Node<AnnotatedUnit> n;

    /**
     * If no tag is found by name, the constructor creates a holder and attaches its tag. The next
     * call on the same unit then returns that instance instead of creating another.
     */
    public static AnnotatedUnit annotationsOf(Unit u) {
        AnnotationTag t;
        return (t = (AnnotationTag)u.getTag(TAG_NAME)) == null ?
                new AnnotatedUnit(u) :
                t.getAnnotatedUnit();
    }

    public AnnotatedUnit(Unit u) {
        n = new GenericNode<>(this);

        this.u = u;
        u.addTag(new AnnotationTag());
    }

    public Node<AnnotatedUnit> node() {
        return n;
    }

    public Unit getUnit() {
        return u;
    }

    /**
     * Because hashing and equality delegate to the unit, two holders for one unit count as the
     * same key in hash-based collections.
     */
    @Override
    public int hashCode() {
        return u.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof AnnotatedUnit && ((AnnotatedUnit) obj).getUnit().equals(getUnit());
    }

    @Override
    public String toString() {
        // Lists the annotations comma-separated inside angle brackets, followed by the unit. For
        // two annotations a and b this gives "<a, b> " plus the unit text, or "<> " when there are
        // none.
        StringBuilder sb = new StringBuilder();
        Iterator<EntityAnnotation> uai = super.allAnnotations().iterator();

        sb.append('<');
        while (uai.hasNext()) {
            sb.append(uai.next().toString());

            if (uai.hasNext())
                sb.append(", ");
        }

        sb.append("> ").append(getUnit().toString());

        return sb.toString();
    }

    private class AnnotationTag implements Tag {
        public AnnotatedUnit getAnnotatedUnit() {
            return AnnotatedUnit.this;
        }

        @Override
        public String getName() {
            return TAG_NAME;
        }

        /**
         * The tag carries an empty byte array and serves only as a lookup handle back to its
         * holder.
         */
        public byte[] getValue() throws AttributeValueException {
            return new byte[0];
        }
    }
}
