/*
 * Turns the label parameters of a specification into Jimple values for the code being written. A
 * field parameter reads the named field of the current class into a fresh local, written through
 * the given writer. A parameter reference maps straight to that parameter's local and writes no
 * code, while top and bottom parameters are rejected with UnsupportedOperationException.
 */
package snitch.instrumentor.rewriters.method;

import snitch.instrumentor.envs2.MethodInstrumentationEnvironment;
import snitch.instrumentor.specifications.LabelArgumentSolver;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.ZControlLocal;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.specifications.labels.BottomParameter;
import snitch.specifications.labels.FieldParameter;
import snitch.specifications.labels.LabelParameter;
import snitch.specifications.labels.LabelParameterVisitor;
import snitch.specifications.labels.ParameterParameter;
import snitch.specifications.labels.TopParameter;

import soot.Immediate;
import soot.SootField;

public class ProceduralLabelArgumentSolver implements 
  LabelArgumentSolver, LabelParameterVisitor<Immediate, WriterTemplate<?, ?>> {

  private final MethodInstrumentationEnvironment mEnv;
  /**
   * Counts the field-parameter locals made so far; one solver serves every block writer of a
   * method, so the count keeps their names distinct.
   */
  private long localCounter;

  public ProceduralLabelArgumentSolver(MethodInstrumentationEnvironment mEnv) {
    this.mEnv = mEnv;

    this.localCounter = 0;
  }

  @Override
  public Immediate resolve(WriterTemplate<?, ?> writer, LabelParameter arg) {
      return arg.accept(this, writer);
  }

  @Override
  public Immediate visitFieldParameter(FieldParameter fp, WriterTemplate<?, ?> writer) {
    SootField field = mEnv.getClassEnvironment().getSootClass().getFieldByName(fp.getName());

    // The value goes into the name before the increment, so the first field parameter on field x
    // gives lblArg0$x and a second one on x gives lblArg1$x.
    String prefix = "lblArg" + localCounter++;
    ZControlLocal fieldValue = new ZControlLocal(prefix + "$" + fp.getName(), fp.getParameterType());
    
    // Static fields are read through the class, instance fields through the method's this local.
    if (field.isStatic()) {
      writer
        .var(fieldValue)
        .$(JimpleStatements.Assignment(fieldValue, JimpleExpressions.Field(field)));
    } else {
      writer
        .var(fieldValue)
        .$(JimpleStatements.Assignment(fieldValue, 
          JimpleExpressions.Field(mEnv.getThisLocal(), field)));
    }

    return fieldValue;
  }

  @Override
  public Immediate visitParameterParameter(ParameterParameter pp, WriterTemplate<?, ?> writer) {
    // No code is written; the parameter's own local is the value.
    return mEnv.getParameterLocal(pp.getIndex());
  }

  @Override
  public Immediate visitBottomParameter(BottomParameter bp, WriterTemplate<?, ?> extra) {
    return otherwise(bp, extra);
  }

  @Override
  public Immediate visitTopParameter(TopParameter tp, WriterTemplate<?, ?> extra) {
    return otherwise(tp, extra);
  }

  /**
   * Top and bottom parameters end here and throw, so a specification that passes them stops
   * instrumentation.
   */
  @Override
  public Immediate otherwise(LabelParameter lp, WriterTemplate<?, ?> writer) {
      throw new UnsupportedOperationException();
  }
  
}
