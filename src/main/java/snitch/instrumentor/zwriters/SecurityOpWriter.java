/*
 * Enforces a security operation on a value's label by writing either a comparison assertion
 * through the monitor writer or a plain assignment of a specification label. enforce first
 * materializes the specification's label as a new local through the label writer, then dispatches
 * on the operation. The five comparisons become monitor assertions, and SET overwrites the value's
 * label.
 */
package snitch.instrumentor.zwriters;

import static snitch.instrumentor.utils.utils.JimpleStatements.Assignment;

import java.util.Random;

import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.specifications.operations.Operation;
import snitch.specifications.operations.SecurityOperation;

public class SecurityOpWriter<R extends WriterTemplate<R, ?>> extends WrappedWriter<SecurityOpWriter<R>, R> {

    private final LabelOpWriter<?> labelOpWriter;
    private final MonitorOpWriter<?> monitorOpWriter;

    SecurityOpWriter(R r, LabelOpWriter<?> labelOpWriter, MonitorOpWriter<?> monitorOpWriter) {
        super(r);
        this.labelOpWriter = labelOpWriter;
        this.monitorOpWriter = monitorOpWriter;
    }

    @Override
    protected SecurityOpWriter<R> self() {
        return this;
    }

    /**
     * Maps each comparison to the monitor assertion of the same direction, with the value label
     * first. NOP, UNDEFINED and SET are rejected with UnsupportedOperationException.
     */
    private SecurityOpWriter<R> compare(YSecurityLabel valueLabel, Operation op, YSecurityLabel specLabel) {
        switch(op) {
            case LESSER: {
                monitorOpWriter.ZassertLowerThan(valueLabel, specLabel);
                break;
            }
            case LESSER_EQ: {
                monitorOpWriter.ZassertLowerOrEqualTo(valueLabel, specLabel);
                break;
            }
            case EQ: {
                monitorOpWriter.ZassertEqualTo(valueLabel, specLabel);
                break;
            }
            case GREATER_EQ: {
                monitorOpWriter.ZassertGreaterOrEqualTo(valueLabel, specLabel);
                break;
            }
            case GREATER: {
                monitorOpWriter.ZassertGreaterThan(valueLabel, specLabel);
                break;
            }
            case NOP, UNDEFINED, SET: {
                throw new UnsupportedOperationException();
            }
        }
        return this;
    }

    private SecurityOpWriter<R> setOrCompare(YSecurityLabel valueLabel, Operation op, YSecurityLabel specLabel) {
       return switch(op) {
            case LESSER, LESSER_EQ, EQ, GREATER_EQ, GREATER -> {
                yield compare(valueLabel, op, specLabel);
            }
            case SET -> {
                // SET copies the specification label into the value's label instead of checking
                // it.
                yield $(Assignment(valueLabel, specLabel));
            }
            case NOP, UNDEFINED -> {
                throw  new UnsupportedOperationException();
            }
        };
    }

    public SecurityOpWriter<R> enforce(YSecurityLabel value, SecurityOperation op) {
        // The label statements are written before the check because the spec label is built while
        // the argument is evaluated. Its name embeds a random int, e.g. specLbl-42$ when nextInt
        // returns -42.
        return setOrCompare(value, op.getOperation(),
                            labelOpWriter.label("specLbl" + new Random().nextInt() + "$", op.getLabel()));
    }


}
