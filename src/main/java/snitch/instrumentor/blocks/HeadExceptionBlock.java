/*
 * Exception block that also records the set of blocks throwing into it; toString appends their
 * identifiers after the parent identifiers.
 */
package snitch.instrumentor.blocks;

import java.util.Set;

import javax.annotation.Nonnull;

import snitch.utils.StringUtils;
import snitch.utils.Symbol;

public class HeadExceptionBlock extends ExceptionBlock {

    /**
     * Stored as passed rather than copied, so later changes to the caller's set show up here.
     */
    private final Set<BasicBlock> throwers;

    public HeadExceptionBlock(@Nonnull Symbol id, Set<BasicBlock> throwers) {
        super(id);
        this.throwers = throwers;
    }

    @Override
    public <P, R> R accept(ExceptionBlockVisitor<P, R> v, P p) {
        return v.visitHeadExceptionBlock(this, p);
    }

    public Set<BasicBlock> getThrowers() {
        return throwers;
    }

    protected String stringifyThrowers() {
        return "{" + StringUtils.collectionToString(getThrowers().stream().map(BasicBlock::getIdentifier).toList()) + "}";
    }

    @Override
    public String toString() {
        return stringifyType() + stringifyIdentifier() + stringifyDirectParents() + stringifyThrowers();
    }
}
