/*
 * Chain step collecting parameter types in call order; throwing() moves on to declared exceptions,
 * and noParameters() empties the list.
 */
package snitch.instrumentor.injectors.methods;

import snitch.instrumentor.injectors.common.TargetAwareInjector;

import soot.SootClass;
import soot.Type;

public interface ParameterInjector extends TargetAwareInjector {
    ParameterInjector parameter(Class<?> c);

    ParameterInjector parameter(SootClass sc);

    ParameterInjector parameter(Type t);

    ParameterInjector noParameters();

    ThrowsInjector throwing();
}
