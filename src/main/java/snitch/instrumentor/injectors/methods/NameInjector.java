/*
 * Chain step naming the method, then moving on to its parameters.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

public interface NameInjector extends TargetAwareInjector {
    ParameterInjector name(String name);
}
