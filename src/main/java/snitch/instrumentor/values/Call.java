/*
 * An interface-invoke Jimple expression on a receiver that turns itself into writer steps: call()
 * yields prepare() followed by an invoke statement, and callAndStore() yields prepare() followed
 * by an assignment of the result to a local.
 */
package snitch.instrumentor.values;

import java.util.Arrays;
import java.util.List;

import snitch.instrumentor.VoidReturnTypeException;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.zwriters.WriterTemplate;
import snitch.instrumentor.zwriters.Writing;

import soot.Local;
import soot.SootMethod;
import soot.Value;
import soot.VoidType;
import soot.jimple.internal.JInterfaceInvokeExpr;

//TODO this is only valid for instance method calls
public class Call extends JInterfaceInvokeExpr implements SecurityValue {
    public Call(Value base, SootMethod methodRef, Value... args) {
        this(base, methodRef, Arrays.asList(args));
    }

    public Call(Value base, SootMethod methodRef, List<? extends Value> args) {
        super(base, methodRef.makeRef(), args);
    }

    //default do nothing
    @Override
    public <W extends WriterTemplate<W, R>, R> Writing<W, W> prepare() {
        // Identity step: call() and callAndStore() both apply prepare() first, so an override here
        // adds statements ahead of the invocation.
        return b -> b;
    }

    public <W extends WriterTemplate<W, R>, R> Writing<W, W> call() {
        return b -> b.$(prepare()).$(JimpleStatements.Invoke(this));
    }

    public <W extends WriterTemplate<W, R>, R> Writing<W, W> callAndStore(Local l) {
        // Checked eagerly, so a void method throws when the step is built, not when it is applied.
        if (getMethod().getReturnType().equals(VoidType.v()))
            throw new VoidReturnTypeException();
        return w -> w.$(prepare()).$(JimpleStatements.Assignment(l, this));
    }
}
