/*
 * Every rewritten value exposes the Soot value it yields.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import soot.Value;

public interface InstrumentedValue {

    Value getValue();

}
