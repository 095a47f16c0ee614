/*
 * Builds a ClassRewriter step by step. The recovery procedure, the transformations before and
 * after instrumentation, and the specification each return the provisioner for chaining. Choosing
 * the target, by class or by loader and name, ends the chain.
 */
package snitch.instrumentor.rewriters.klass;

import java.util.function.Function;

import snitch.specifications.ClassSpecification;

import soot.SootClass;

public interface RewriterProvisioner {

    RewriterProvisioner setRecoveryProcedure(Function<Throwable, Class<?>> recoveryProcedure);

    RewriterProvisioner setPreInstrumentationTransformation(Function<SootClass, SootClass> preInstrumentationTransformation);

    RewriterProvisioner setPostInstrumentationTransformation(Function<SootClass, SootClass> postInstrumentationTransformation);

    RewriterProvisioner setSpecification(ClassSpecification specification);

    ClassRewriter setTarget(Class<?> target);

    ClassRewriter setTarget(ClassLoader classLoader, String className);

}
