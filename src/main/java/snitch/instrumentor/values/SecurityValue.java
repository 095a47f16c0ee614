/*
 * A Jimple value that supplies a writer step to emit before it is used.
 */
package snitch.instrumentor.values;

import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;

import soot.Value;

public interface SecurityValue extends Value {
    <W extends WriterTemplate<W, R>, R> Writing<W, W> prepare();
}
