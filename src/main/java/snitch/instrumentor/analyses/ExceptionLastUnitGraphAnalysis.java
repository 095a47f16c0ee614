/*
 * Splits an annotated unit graph's roots into main entry points and exception handlers and hands
 * each to its own abstract method. A root counts as a handler when its unit is the handler unit of
 * some trap in the body. The discriminator maps these to keys 0 and 1, and RootDiscriminator
 * visits keys in ascending order, so every main entry point is analysed before any handler.
 */
package snitch.instrumentor.analyses;

import java.util.Collection;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.utils.graph.Node;

import soot.Trap;
import soot.Unit;

public abstract class ExceptionLastUnitGraphAnalysis<R> extends UnitGraphAnalysis<R> {
    private final Set<Unit> exceptionHandlers;
    private final RootDiscriminator<AnnotatedUnit> rd;

    public ExceptionLastUnitGraphAnalysis(AnnotatedUnitGraph g) {
        super(g);
        this.rd = new RootDiscriminator<>(this::discriminator, this::selector);
        this.exceptionHandlers = g.getBody().getTraps().stream().map(Trap::getHandlerUnit).collect(Collectors.toSet());
    }

    @Override
    final protected void analyze(Collection<Node<AnnotatedUnit>> roots) {
        this.rd.discriminate(roots);
    }

    private int discriminator(Node<AnnotatedUnit> n) {
        // Returns 0 for main entry points
        // Returns 1 for exception handlers
        return exceptionHandlers.contains(n.getValue().getUnit()) ? 1 : 0;
    }

    private Consumer<Node<AnnotatedUnit>> selector(int i) {
        return switch (i) {
            case 0 -> this::analyzeMainEntryPoint;
            case 1 -> this::analyzeExceptionalEntryPoint;
            // Not reached through rd, since the discriminator yields only 0 or 1.
            default -> throw new IllegalArgumentException("" + i);
        };
    }

    abstract protected void analyzeMainEntryPoint(Node<AnnotatedUnit> root);
    abstract protected void analyzeExceptionalEntryPoint(Node<AnnotatedUnit> root);
}
