/*
 * Chain step collecting declared exception classes in call order; and() moves on to the body step.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

import soot.SootClass;

public interface ThrowsInjector extends TargetAwareInjector {
    ThrowsInjector exception(Class<?> c);

    ThrowsInjector exception(SootClass sc);

    ThrowsInjector noExceptions();

    BodyInjector and();
}
