/*
 * Gathers the class, method, code, local, label, declaration and context state for rewriting one
 * method behind a single object that implements each of those state interfaces by forwarding to
 * the matching component. The class component is fixed by the constructor; the other six are set
 * through the inner Builder, reached via newEnvironment, whose build fills any still-missing one
 * with a default. Getters called before build can reach a null component. getLocals is the only
 * method that combines several components instead of forwarding to one.
 */
package snitch.instrumentor.rewriters.environments;

import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.mirrors.Directory;
import snitch.instrumentor.mirrors.MonitorMirror;
import snitch.instrumentor.rewriters.environments.code.CodeEnvironment;
import snitch.instrumentor.rewriters.environments.code.CodeEnvironmentState;
import snitch.instrumentor.rewriters.environments.context.Context;
import snitch.instrumentor.rewriters.environments.context.ContextState;
import snitch.instrumentor.rewriters.environments.decl.DeclarationMapping;
import snitch.instrumentor.rewriters.environments.decl.DeclarationMappingState;
import snitch.instrumentor.rewriters.environments.klass.ClassEnvironmentState;
import snitch.instrumentor.rewriters.environments.labels.LabelMapping;
import snitch.instrumentor.rewriters.environments.labels.LabelMappingState;
import snitch.instrumentor.rewriters.environments.locals.LocalMapping;
import snitch.instrumentor.rewriters.environments.locals.LocalMappingState;
import snitch.instrumentor.rewriters.environments.method.MethodEnvironment;
import snitch.instrumentor.rewriters.environments.method.MethodEnvironmentState;
import snitch.instrumentor.values.InstrumentedLocal;
import snitch.instrumentor.values.LabelLocal;
import snitch.instrumentor.values.SecurityField;
import snitch.instrumentor.values.SnitchLocal;
import snitch.instrumentor.writers.Writer;

import soot.Local;
import soot.SootField;
import soot.SootMethod;
import soot.Unit;
import soot.Value;

public class RewriteEnvironmentState implements ClassEnvironmentState, 
                                    MethodEnvironmentState, 
                                    CodeEnvironmentState, 
                                    LocalMappingState, 
                                    LabelMappingState, 
                                    DeclarationMappingState, 
                                    ContextState {
    /**
     * Creates the state and returns its builder rather than the state itself; the state is
     * obtained from Builder.build.
     */
    public static Builder newEnvironment(ClassEnvironmentState ces, SootMethod m) {
        return new RewriteEnvironmentState(ces, m).builder;
    }

    /**
     * Inner, non-static builder: each setter writes straight into the enclosing state's fields and
     * returns itself for chaining, so a setter called after build still replaces the component of
     * the state already returned.
     */
    public class Builder {

        /**
         * Kept only so build can create the default method environment for this method.
         */
        private final SootMethod method;

        private Builder(SootMethod method) {
            this.method = method;
        }

        public Builder setMethodEnvironment(MethodEnvironmentState mes) {
            RewriteEnvironmentState.this.methodEnvironment = mes;
            return this;
        }

        public Builder setCodeEnvironment(CodeEnvironmentState ces) {
            RewriteEnvironmentState.this.codeEnvironment = ces;
            return this;
        }

        public Builder setLocalMapping(LocalMappingState lms) {
            RewriteEnvironmentState.this.localMapping = lms;
            return this;
        }

        public Builder setLabelMapping(LabelMappingState lms) {
            RewriteEnvironmentState.this.labelMapping = lms;
            return this;
        }

        public Builder setDeclarationMapping(DeclarationMappingState dms) {
            RewriteEnvironmentState.this.declarationMapping = dms;
            return this;
        }

        public Builder setContext(ContextState cs) {
            RewriteEnvironmentState.this.context = cs;
            return this;
        }

        public RewriteEnvironmentState build() {
            // Defaults are created only for components left null; a component supplied through a
            // setter is kept as given.
            if (RewriteEnvironmentState.this.methodEnvironment == null) {
                // The default method environment is built from the class environment fixed in the
                // constructor and the method passed at creation.
                this.setMethodEnvironment(new MethodEnvironment(classEnvironment, method));
            }

            if (RewriteEnvironmentState.this.codeEnvironment == null) {
                this.setCodeEnvironment(new CodeEnvironment());
            }

            if (RewriteEnvironmentState.this.localMapping == null) {
                this.setLocalMapping(new LocalMapping());
            }

            if (RewriteEnvironmentState.this.labelMapping == null) {
                this.setLabelMapping(new LabelMapping());
            }

            if (RewriteEnvironmentState.this.declarationMapping == null) {
                this.setDeclarationMapping(new DeclarationMapping());
            }

            if (RewriteEnvironmentState.this.context == null) {
                this.setContext(new Context());
            }

            // Returns the enclosing state itself, so every build call on one builder yields the
            // same object.
            return RewriteEnvironmentState.this;
        }
    }

    private MethodEnvironmentState methodEnvironment;
    private CodeEnvironmentState codeEnvironment;
    private LocalMappingState localMapping;
    private LabelMappingState labelMapping;
    private DeclarationMappingState declarationMapping;
    private ContextState context;
    /**
     * Final and never replaced, unlike the six builder-set components; each class-level getter and
     * setter forwards to it.
     */
    private final ClassEnvironmentState classEnvironment;
    /**
     * One builder per state, created in the constructor and bound to it.
     */
    private final Builder builder;

    public RewriteEnvironmentState(ClassEnvironmentState classEnvironment, SootMethod method) {
        this.classEnvironment = classEnvironment;
        this.builder = new Builder(method);
    }

    @Override
    public Map<SootField, SecurityField> getFieldMapping() {
        return classEnvironment.getFieldMapping();
    }

    @Override
    public MonitorMirror getMonitor() {
        return classEnvironment.getMonitor();
    }

    @Override
    public Directory<SootField> getFieldDirectory() {
        return classEnvironment.getFieldDirectory();
    }

    @Override
    public Directory<SootMethod> getMethodDirectory() {
        return classEnvironment.getMethodDirectory();
    }

    @Override
    public Set<SootField> getUsedFields() {
        return classEnvironment.getUsedFields();
    }

    @Override
    public Set<SootMethod> getUsedMethods() {
        return classEnvironment.getUsedMethods();
    }

    @Override
    public Unit getStaticInitializerAcknowledgeUnit() {
        return classEnvironment.getStaticInitializerAcknowledgeUnit();
    }

    @Override
    public void setStaticInitializerAcknowledgeUnit(Unit ack) {
        classEnvironment.setStaticInitializerAcknowledgeUnit(ack);
    }
    
    @Override
    public Local getHandleMappingLocal() {
        return classEnvironment.getHandleMappingLocal();
    }

    @Override
    public void setHandleMappingLocal(Local mapping) {
        classEnvironment.setHandleMappingLocal(mapping);
    }

    @Override
    public Map<Local, InstrumentedLocal> getLocalMapping() {
        return this.localMapping.getLocalMapping();
    }

    @Override
    public Map<InstrumentedLocal, LabelLocal> getLabelMapping() {
        return this.labelMapping.getLabelMapping();
    }

    @Override
    public Map<BasicBlock, Set<Local>> getDeclarationMapping() {
        return this.declarationMapping.getDeclarationMapping();
    }

    @Override
    public Map<BasicBlock, Writer> getBlockBuilderMapping() {
        return codeEnvironment.getBlockBuilderMapping();
    }

    @Override
    public Unit getIdentitySeparator() {
        return codeEnvironment.getIdentitySeparator();
    }

    @Override
    public Unit getBootstrapSeparator() {
        return codeEnvironment.getBootstrapSeparator();
    }

    @Override
    public Unit getIdentityLabelsSeparator() {
        return codeEnvironment.getIdentityLabelsSeparator();
    }

    @Override
    public Unit getControlSeparator() {
        return codeEnvironment.getControlSeparator();
    }

    @Override
    public Unit getConditionBeginSeparator() {
        return codeEnvironment.getConditionBeginSeparator();
    }

    @Override
    public Unit getConditionEndSeparator() {
        return codeEnvironment.getConditionEndSeparator();
    }

    @Override
    public Unit getTrapBeginSeparator() {
        return codeEnvironment.getTrapBeginSeparator();
    }

    @Override
    public SootMethod getMethod() {
        return methodEnvironment.getMethod();
    }

    @Override
    public Value getMethodHandle() {
        return methodEnvironment.getMethodHandle();
    }

    @Override
    public SnitchLocal getCallId() {
        return methodEnvironment.getCallId();
    }

    @Override
    public SnitchLocal getThisLocal() {
        return methodEnvironment.getThisLocal();
    }

    @Override
    public SnitchLocal[] getParameterLocals() {
        return methodEnvironment.getParameterLocals();
    }

    @Override
    public Flow getCurrentFlow() {
        return context.getCurrentFlow();
    }

    @Override
    public void changeCurrentContext(Flow newContext) {
        context.changeCurrentContext(newContext);
    }

    @Override
    public LabelLocal getCurrentContextLocal() {
        return context.getCurrentContextLocal();
    }

    @Override
    public Collection<Local> getLocals() {
        // Merges the locals of the method environment, local mapping and label mapping into a hash
        // set, so a local reported by more than one component appears once and the result has no
        // fixed order; the code, declaration, context and class components add none.
        Set<Local> locals = new HashSet<>();
        locals.addAll(methodEnvironment.getLocals());
        locals.addAll(localMapping.getLocals());
        locals.addAll(labelMapping.getLocals());

        return locals;
    }

}
