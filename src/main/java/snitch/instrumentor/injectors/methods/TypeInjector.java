/*
 * Chain step setting the return type, given as Java class, Soot class or Soot type.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

import soot.SootClass;
import soot.Type;

public interface TypeInjector extends TargetAwareInjector {
    NameInjector type(Class<?> c);

    NameInjector type(SootClass sc);

    NameInjector type(Type t);
}
