/*
 * Entry point that writes into a plain Writer and hands out typed sub-writers for monitor calls,
 * declarations, labels and security checks. Each sub-writer is created anew on every call and
 * wraps this writer, so all of them emit into the same body.
 */
package snitch.instrumentor.zwriters;

import snitch.instrumentor.specifications.LabelArgumentSolver;
import snitch.instrumentor.values.ZMonitorLocal;

public final class OmniWriter extends WrappedWriter<OmniWriter, Writer> {

    private final LabelArgumentSolver labelArgumentSolver;
    private final ZMonitorLocal monitor;

    public OmniWriter(ZMonitorLocal monitor, LabelArgumentSolver solver) {
        this(new Writer(), monitor, solver);
    }

    public OmniWriter(Writer wrappedWriter, ZMonitorLocal monitor, LabelArgumentSolver solver) {
        super(wrappedWriter);
        this.monitor = monitor;
        this.labelArgumentSolver = solver;
    }

    @Override
    protected OmniWriter self() {
        return this;
    }

    public MonitorOpWriter<OmniWriter> monitor() {
        return new MonitorOpWriter<>(this, monitor);
    }

    public DeclarationOpWriter<OmniWriter> declarations() {
        return new DeclarationOpWriter<>(this);
    }

    public LabelOpWriter<OmniWriter> labels() {
        return new LabelOpWriter<>(this, labelArgumentSolver);
    }

    /**
     * Built from fresh label and monitor writers, so specification labels and assertions land in
     * this writer's body.
     */
    public SecurityOpWriter<OmniWriter> security() {
        return new SecurityOpWriter<>(this, labels(), monitor());
    }
}
