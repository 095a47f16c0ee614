/*
 * First chain step, editing the modifier bit set before returns() moves on to the return type.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

public interface ModifierInjector extends TargetAwareInjector {
    ModifierInjector reset();

    ModifierInjector mod(int modifier);

    ModifierInjector not(int modifier);

    TypeInjector returns();
}
