/*
 * Translates a security operation from a specification into functions that write Jimple for a
 * method body. applyMethodSpecification puts the argument locals, and the this local for instance
 * methods, into a ResolverParameter. writeOperation then builds the label through
 * writeConstructor, splices the constructor's auxiliary units, locals and traps, and assigns the
 * label to the security value for SET. Other operations go to the comparison step instead. Label
 * resolution runs only when the function from applyMethodSpecification is applied to a writer.
 */
package snitch.instrumentor.specifications;

import java.util.function.Function;

import snitch.instrumentor.rewriters.dynamic.expressions.LocalNameGenerator;
import snitch.instrumentor.rewriters.environments.RewriterEnvironment;
import snitch.instrumentor.utils.literals.ValueConstructor;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.LabelLocal;
import snitch.instrumentor.values.SecurityValue;
import snitch.instrumentor.writers.Writer;
import snitch.specifications.labels.LabelSpecification;
import snitch.specifications.operations.Operation;
import snitch.specifications.operations.SecurityOperation;

import soot.Local;

public class SecurityOperationsApplier {

    private static final LocalNameGenerator lng = new LocalNameGenerator("spec");
    private static final LabelParameterResolver lpr = new LabelParameterResolver();

    /**
     * Resolves each argument of the label specification in order with the shared resolver and
     * passes them, in that order, to the label class constructor. An argument that cannot be
     * resolved throws before any code is produced.
     */
    static public LabelValueConstructor writeConstructor(LabelSpecification constructor, ResolverParameter parameter) {

        ValueConstructor<?>[] args
            = constructor.getArguments()
                         .stream()
                         .map(arg -> arg.accept(lpr, parameter))
                         .toArray(ValueConstructor<?>[]::new);

        return new LabelValueConstructor(constructor.getLabelClass(), args);
    }

    /**
     * The auxiliary body is read once, when the function is built. Its units, locals and traps are
     * appended to the writer in that order when the function runs.
     */
    private static Function<Writer, Writer> appendConstructorAuxiliaryCode(ValueConstructor<?> vc){
        var vcBody = vc.getAuxiliaryCode();
        return b -> b.$$(vcBody.getUnits()).vars(vcBody.getLocals()).traps(vcBody.getTraps());
    }

    private static Function<Writer, Writer>
    issueComparison(RewriterEnvironment rewriter,
                    Operation operation,
                    SecurityValue sv,
                    LabelLocal label) {
        return w -> w;
    }

    private static Function<Writer, Writer>
    writeOperation(RewriterEnvironment env,
                   SecurityValue label,
                   SecurityOperation secOp,
                   ResolverParameter parameter){

        LabelValueConstructor lvc = writeConstructor(secOp.getLabel(), parameter);

        Function<Writer, Writer> secOpProcedure;

        // SET overwrites the security value with the freshly built label.
        if(secOp.getOperation() == Operation.SET){
            secOpProcedure = b -> b.$(JimpleStatements.Assignment(label, lvc.getValue()));
        } else {
            secOpProcedure = b -> b.$(issueComparison(env, secOp.getOperation(), label, lvc.getValue()));
        }

        // The constructor's auxiliary code is emitted first because it fills the label local that
        // the following statement reads.
        return b -> b.$(appendConstructorAuxiliaryCode(lvc))
                     .$(secOpProcedure);
    }

    static public Function<Writer, Writer>
    applyMethodSpecification(RewriterEnvironment env, SecurityValue l, SecurityOperation secOp){
        // The argument map is always supplied. For static methods the base stays unset, so a label
        // that names an instance field makes getBase throw.
        var rpb = ResolverParameter.newParameter()
                                   .with((Function<Integer, Local>) env::getParameterLocal);
        // Only instance methods have a 'this' local to serve as base
        if(!env.getMethod().isStatic())
            rpb.with(env.getThisLocal());
        return b -> b.$(writeOperation(env, l, secOp, rpb.build()));
    }
}
