/*
 * Rewritten right-hand value that can write itself into a reference and reports the security level
 * its result carries.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import snitch.instrumentor.values.security.YRightSideSecurityLevel;
import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

public interface InstrumentedExpression extends InstrumentedValue {

    Writing<OmniWriter, OmniWriter> assignTo(InstrumentedReference target);

    YRightSideSecurityLevel getSecurityLevel();

}
