/*
 * Rewritten assignment target offering writings that test an assignment, store a value through a
 * statement builder, or store a security level.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import java.util.function.Function;

import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

import soot.Value;
import soot.jimple.Stmt;

public interface InstrumentedReference extends InstrumentedValue {

    /**
     * The assignment rewriter emits this with the block's pc label before the value is assigned.
     */
    Writing<OmniWriter, OmniWriter> testAssignment(YSecurityLabel to);

    Writing<OmniWriter, OmniWriter> storeValue(Function<Value, Stmt> f);

    Writing<OmniWriter, OmniWriter> storeSecurityLevel(YRightSideSecurityLevel rsl);

}
