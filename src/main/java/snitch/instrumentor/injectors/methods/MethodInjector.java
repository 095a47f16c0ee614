/*
 * Last building step; inject() adds the assembled method to its target.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

public interface MethodInjector extends TargetAwareInjector {
    SpentMethodInjector inject();
}
