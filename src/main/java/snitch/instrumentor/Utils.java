/*
 * Static shortcuts over the annotations attached to Soot units: they fetch a unit's BasicBlock or
 * Flow annotation, and build functions that take a target reference and produce an assignment or
 * identity statement with a fixed right-hand expression.
 */
package snitch.instrumentor;

import java.util.function.Function;

import snitch.instrumentor.analyses.context.Flow;
import snitch.instrumentor.annotations.AnnotatedEntity;
import snitch.instrumentor.annotations.unit.AnnotatedUnit;
import snitch.instrumentor.blocks.BasicBlock;
import snitch.instrumentor.utils.utils.JimpleStatements;

import soot.Unit;
import soot.Value;
import soot.jimple.Stmt;

public class Utils {
  public static BasicBlock blockOf(AnnotatedUnit au) {
    return au.getAnnotations(BasicBlock.class);
  }
  /**
   * The Unit overloads first look up the unit's annotations with AnnotatedUnit.annotationsOf, then
   * delegate to the annotated form.
   */
  public static BasicBlock blockOf(Unit u) {
    return blockOf(AnnotatedUnit.annotationsOf(u));
  }
  public static Flow flowOf(Unit u) {
    return flowOf(AnnotatedUnit.annotationsOf(u));
  }
  public static Flow flowOf(AnnotatedEntity au) {
    return au.getAnnotations(Flow.class);
  }
  /**
   * The expression is captured once, so each call pairs the given reference with that same
   * expression.
   */
  public static Function<Value, Stmt> assignmentTemplate(Value expression) {
    return reference -> JimpleStatements.Assignment(reference, expression);
  }
  public static Function<Value, Stmt> identityTemplate(Value expression) {
    return reference -> JimpleStatements.Identity(reference, expression);
  }
}
