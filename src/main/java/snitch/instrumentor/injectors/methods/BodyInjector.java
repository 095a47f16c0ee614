/*
 * Chain step where the body of the method being assembled is supplied, directly or through a
 * writer.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;
import snitch.instrumentor.writers.Writer;
import snitch.utils.Pair;

import soot.Body;

public interface BodyInjector extends TargetAwareInjector {
    Pair<MethodInjector, Writer> builder();

    MethodInjector body(Body body);
}
