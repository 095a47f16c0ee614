/*
 * Used after a rewrite to get the rewritten class and auxiliary generated classes, and to clean up
 * or restart provisioning.
 */
package snitch.instrumentor.rewriters.klass;

import java.util.Collection;
import java.util.function.Consumer;

public interface RewriterRecycler {
    RewriterRecycler clean();

    RewriterProvisioner restart();

    RewrittenClass getResult();

    Collection<GeneratedClass> writeAuxiliaryStructures();

    void writeAuxiliaryStructures(Consumer<GeneratedClass> callback);
}
