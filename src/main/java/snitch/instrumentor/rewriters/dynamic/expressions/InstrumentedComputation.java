/*
 * Rewritten value whose use is bracketed by writings: for an invoke statement, setup is written
 * before the call and cleanup after.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import snitch.instrumentor.zwriters.OmniWriter;
import snitch.instrumentor.zwriters.Writing;

public abstract class InstrumentedComputation implements InstrumentedValue {

    /**
     * Both defaults emit nothing and return the writer as given.
     */
    public Writing<OmniWriter, OmniWriter> setup() {
        return b -> b;
    }

    public Writing<OmniWriter, OmniWriter> cleanup() {
        return b -> b;
    }

}
