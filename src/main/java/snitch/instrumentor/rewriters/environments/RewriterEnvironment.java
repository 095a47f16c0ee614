/*
 * Operations view over one rewrite state: it holds the state, hands it to the inherited operation
 * interfaces through getState, and adds two shortcuts that chain the local-to-instrumented and
 * instrumented-to-label mappings.
 */
package snitch.instrumentor.rewriters.environments;

import snitch.instrumentor.rewriters.environments.code.CodeEnvironmentOperations;
import snitch.instrumentor.rewriters.environments.context.ContextOperations;
import snitch.instrumentor.rewriters.environments.decl.DeclarationMappingOperations;
import snitch.instrumentor.rewriters.environments.klass.ClassEnvironmentOperations;
import snitch.instrumentor.rewriters.environments.labels.LabelMappingOperations;
import snitch.instrumentor.rewriters.environments.locals.LocalMappingOperations;
import snitch.instrumentor.rewriters.environments.method.MethodEnvironmentOperations;
import snitch.instrumentor.values.InstrumentedLocal;
import snitch.instrumentor.values.LabelLocal;

import soot.Local;

public class RewriterEnvironment implements ClassEnvironmentOperations,
                                    LocalMappingOperations,
                                    LabelMappingOperations,
                                    DeclarationMappingOperations, 
                                    CodeEnvironmentOperations, 
                                    MethodEnvironmentOperations, 
                                    ContextOperations {
    private final RewriteEnvironmentState state;

    public RewriterEnvironment(RewriteEnvironmentState state) {
        this.state = state;
    }

    public void map(Local local, InstrumentedLocal instrumentedLocal, LabelLocal label) {
        // Records two links, first the original local to its instrumented local, then that
        // instrumented local to its label.
        map(local, instrumentedLocal);
        map(instrumentedLocal, label);
    }

    public LabelLocal labelOf(Local local) {
        // Resolves in two steps: localOf finds the instrumented local for the given local, then
        // the label is looked up for that instrumented local.
        return labelOf(localOf(local));
    }

    @Override
    public RewriteEnvironmentState getState() {
        return state;
    }
}
