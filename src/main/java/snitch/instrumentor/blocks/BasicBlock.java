/*
 * Models a node of a block graph. Each block wraps itself in a GenericNode, so its parents and
 * children are read back from that node's inbound and outbound edges, and it keeps an
 * insertion-ordered chain of annotated units. Blocks are themselves annotations. Subclasses supply
 * the type tag used by toString and route visitors by double dispatch through accept.
 */
package snitch.instrumentor.blocks;

import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.annotations.AnnotatedEntity;
import snitch.instrumentor.annotations.EntityAnnotation;
import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.utils.StringUtils;
import snitch.utils.Symbol;
import snitch.utils.graph.GenericNode;
import snitch.utils.graph.Node;

import soot.util.Chain;
import soot.util.HashChain;

public abstract class BasicBlock extends AnnotatedEntity implements EntityAnnotation {
    private final Symbol id;
    private final Node<BasicBlock> node;
    private final Chain<AnnotatedUnit> units;

    protected BasicBlock(@Nonnull Symbol id) {
        this.id = id;
        // The node holds a reference back to this block, which getParents and getChildren use to
        // map edges back to blocks.
        this.node = new GenericNode<>(this);
        this.units = new HashChain<>();
    }

    public Symbol getIdentifier() {
        return id;
    }

    public Node<BasicBlock> getNode() {
        return node;
    }

    public Set<BasicBlock> getParents() {
        // Builds a fresh set on each call, so changing it leaves the graph untouched.
        return getNode().getInbound().stream().map(Node::getValue).collect(Collectors.toSet());
    }

    public Set<BasicBlock> getChildren() {
        return getNode().getOutbound().stream().map(Node::getValue).collect(Collectors.toSet());
    }

    public void addUnit(AnnotatedUnit u) {
        // Tags the unit with this block and with every annotation the block holds right now; block
        // annotations added later reach units already here through annotateUnits.
        u.annotate(this);
        u.annotate(super.allAnnotations());
        units.add(u);
    }

    public Chain<AnnotatedUnit> getUnits() {
        return units;
    }

    public void annotateUnits(EntityAnnotation annotation) {
        super.annotate(annotation);
        for (AnnotatedUnit au : units) {
            au.annotate(annotation);
        }
    }

    /**
     * Returns the Flow annotation of this BasicBlock.
     */
    public Flow getFlow() {
        // Throws IllegalStateException when no Flow annotation is attached, so one must be
        // attached before this is called.
        if (hasAnnotations(Flow.class)) {
            return getAnnotations(Flow.class);
        } else {
            throw new IllegalStateException();
        }
    }

    public YSecurityLabel getFlowLocal() {
        return getFlow().getFlowLocal();
    }

    @Override
    public final Class<?> getAnnotationType() {
        return BasicBlock.class;
    }

    @Override
    public int hashCode() {
        return this.id.hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality and hashing use the identifier alone, so blocks of different kinds with the
        // same id compare equal.
        return obj instanceof BasicBlock b && b.id.equals(this.id);
    }

    protected String stringifyType() {
        return "<" + typeId() + ">";
    }

    protected String stringifyIdentifier() {
        return "(" + id + ")";
    }

    protected String stringifyDirectParents() {
        return "{" + StringUtils.collectionToString(getParents().stream().map(BasicBlock::getIdentifier).toList()) + "}";
    }

    @Override
    public String toString() {
        return stringifyType() + stringifyIdentifier() + stringifyDirectParents();
    }

    protected abstract String typeId();

    public abstract <P, R> R accept(BasicBlockVisitor<P, R> v, P p);
}
