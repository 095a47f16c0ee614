package snitch.instrumentor.injectors.common;

import soot.SootClass;

/**
 * Classes implementing this interface can be searched for a target class.
 * Target classes can be needed by classes implementing this interface
 * in order to function.
 */
public interface TargetAwareInjector {
    /**
     * Returns the target class for this injector. If no target class was
     * given at instantiation, this method may return {@code null} or throw a
     * {@link NullPointerException}
     *
     * @return the target class for this injector
     */
    SootClass getTargetClass();
}
