/*
 * State after injection: the created method can be read, or restart() begins another.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

import soot.SootMethod;

public interface SpentMethodInjector extends TargetAwareInjector {
    SootMethod getMethod();

    ModifierInjector restart();
}
