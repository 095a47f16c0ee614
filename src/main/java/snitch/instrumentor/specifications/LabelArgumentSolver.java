/*
 * Declares a single-method contract that turns a label parameter, within a writer template, into a
 * Soot immediate value.
 */
package snitch.instrumentor.specifications;

import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.specifications.labels.LabelParameter;

import soot.Immediate;

public interface LabelArgumentSolver {
    Immediate resolve(WriterTemplate<?, ?> context, LabelParameter x);
}
