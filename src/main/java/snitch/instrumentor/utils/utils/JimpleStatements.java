/*
 * Static factories for Jimple statements over the Jimple singleton; the values built by
 * JimpleExpressions become their operands, conditions and targets.
 */
package snitch.instrumentor.utils.utils;

import java.util.List;

import soot.Unit;
import soot.Value;
import soot.jimple.AssignStmt;
import soot.jimple.GotoStmt;
import soot.jimple.IdentityStmt;
import soot.jimple.IfStmt;
import soot.jimple.IntConstant;
import soot.jimple.InvokeStmt;
import soot.jimple.Jimple;
import soot.jimple.LookupSwitchStmt;
import soot.jimple.NopStmt;
import soot.jimple.ReturnStmt;
import soot.jimple.ReturnVoidStmt;
import soot.jimple.TableSwitchStmt;
import soot.jimple.ThrowStmt;

public class JimpleStatements {

    public static NopStmt NoOp() {
        return Jimple.v().newNopStmt();
    }

    /**
     * Binds l to this, a parameter or a caught exception, as built by This, Parameter or Exception
     * in JimpleExpressions.
     */
    public static IdentityStmt Identity(Value l, Value r) {
        return Jimple.v().newIdentityStmt(l, r);
    }

    public static AssignStmt Assignment(Value l, Value r) {
        return Jimple.v().newAssignStmt(l, r);
    }

    public static InvokeStmt Invoke(Value ivk) {
        return Jimple.v().newInvokeStmt(ivk);
    }

    public static ReturnStmt Return(Value v) {
        return Jimple.v().newReturnStmt(v);
    }

    public static ReturnVoidStmt Return() {
        return Jimple.v().newReturnVoidStmt();
    }

    public static ThrowStmt Throw(Value t) {
        return Jimple.v().newThrowStmt(t);
    }

    /**
     * Branches to tgt when c holds and otherwise falls through; tgt has to be a unit of the same
     * body.
     */
    public static IfStmt If(Value c, Unit tgt) {
        return Jimple.v().newIfStmt(c, tgt);
    }

    public static GotoStmt GoTo(Unit tgt) {
        return Jimple.v().newGotoStmt(tgt);
    }

    /**
     * vs and tgts are parallel: the i-th key jumps to the i-th target, any other key to dTgt.
     */
    public static LookupSwitchStmt LookupSwitch(Value k, List<IntConstant> vs, List<Unit> tgts, Unit dTgt) {
        return Jimple.v().newLookupSwitchStmt(k, vs, tgts, dTgt);
    }

    /**
     * Covers lo to hi inclusive with one target each, e.g. lo 0 and hi 2 need three targets; other
     * keys go to dTgt.
     */
    public static TableSwitchStmt TableSwitch(Value k, int lo, int hi, List<Unit> tgts, Unit dTgt) {
        return Jimple.v().newTableSwitchStmt(k, lo, hi, tgts, dTgt);
    }

}
