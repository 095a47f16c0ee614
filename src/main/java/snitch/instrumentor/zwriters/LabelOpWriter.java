/*
 * Writes the Jimple statements that create a security label object from a label specification. A
 * label local is declared and assigned a new instance of the specification's label class. It is
 * then constructed in one of three ways: the no-argument constructor followed by initBottom, the
 * no-argument constructor followed by initTop, or a constructor whose parameter types come from
 * the specification's arguments and whose values are resolved by the LabelArgumentSolver.
 */
package snitch.instrumentor.zwriters;

import static snitch.instrumentor.utils.utils.Converter.java2SootClass;
import static snitch.instrumentor.utils.utils.Converter.java2SootType;
import static snitch.instrumentor.utils.utils.JimpleExpressions.InvokeSpecial;
import static snitch.instrumentor.utils.utils.JimpleExpressions.InvokeVirtual;
import static snitch.instrumentor.utils.utils.JimpleExpressions.New;
import static snitch.instrumentor.utils.utils.JimpleStatements.Assignment;
import static snitch.instrumentor.utils.utils.JimpleStatements.Invoke;

import java.util.LinkedList;
import java.util.List;

import snitch.instrumentor.specifications.LabelArgumentSolver;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.labels.DependentLabel;
import snitch.specifications.labels.LabelSpecification;

import soot.SootClass;
import soot.SootMethod;
import soot.Type;
import soot.Value;

public final class LabelOpWriter<R extends WriterTemplate<R, ?>> extends WrappedWriter<LabelOpWriter<R>, R> {

    private final LabelArgumentSolver solver;

    public LabelOpWriter(R r, LabelArgumentSolver solver) {
        super(r);
        this.solver = solver;
    }

    @Override
    protected LabelOpWriter<R> self() {
        return this;
    }

    /**
     * Builds a fresh label local of the specification's class under the given name, writes its
     * creation through the overload below, and returns the local so callers can use it in later
     * statements.
     */
    public YSecurityLabel label(String name, LabelSpecification lSpec) {
        var label = new YSecurityLabel(name, lSpec.getLabelClass());
        label(label, lSpec);
        return label;
    }

    private SootMethod constructor(SootClass sootClass, List<Type> pTypes) {
        return sootClass.getMethod("<init>", pTypes);
    }

    /**
     * initBottom and initTop are looked up on DependentLabel, so the label class is expected to be
     * a DependentLabel and to declare a no-argument constructor.
     */
    private void initializeLabelWithBottomArgument(YSecurityLabel label, SootClass sootClass) {
        $(Invoke(InvokeSpecial(label, constructor(sootClass, List.of()),
                                       List.of()))).
        $(Invoke(InvokeVirtual(label, java2SootClass(DependentLabel.class)
                .getMethodByName("initBottom"))));
    }

    private void initializeLabelWithTopArgument(YSecurityLabel label, SootClass sootClass) {
        $(Invoke(InvokeSpecial(label, constructor(sootClass, List.of()),
                                       List.of()))).
        $(Invoke(InvokeVirtual(label, java2SootClass(DependentLabel.class)
               .getMethodByName("initTop"))));
    }

    public LabelOpWriter<R> label(YSecurityLabel label, LabelSpecification lSpec) {
        var argT = new LinkedList<Type>();
        var argV = new LinkedList<Value>();


        var labelSootClass = java2SootClass(lSpec.getLabelClass());

        boolean hasBotArgument = false;
        boolean hasTopArgument = false;
        // Both flags are overwritten on every pass, and bottom is tested first, so when an
        // argument is bottom the top flag keeps its previous value. Only ordinary arguments add a
        // parameter type and a resolved value, kept in matching order for the constructor lookup.
        for(var arg : lSpec.getArguments()) {
            if(!(hasBotArgument = arg.isBottom()) && !(hasTopArgument = arg.isTop())) {
                argT.add(java2SootType(arg.getParameterType()));
                argV.add(solver.resolve(this, arg));
            }
            // With assertions enabled, a bottom or top marker is accepted only while no ordinary
            // argument has been collected.
            assert !(hasBotArgument || hasTopArgument) || argT.isEmpty();
        }

        // Jimple splits object creation: the new-expression only allocates, and the constructor
        // runs as the separate special invoke written below.
        var(label).$(Assignment(label, New(labelSootClass)));

        if(hasBotArgument) {
            //use bottom method call on label
            initializeLabelWithBottomArgument(label, labelSootClass);
        } else if(hasTopArgument) {
            //use top method call on label
            initializeLabelWithTopArgument(label, labelSootClass);
        } else {
            $(Invoke(InvokeSpecial(label, constructor(labelSootClass, argT),
                                          argV)));
        }


        return this;
    }
}
