/*
 * Produces writer functions for the setter bodies of fields that carry a specification, using the
 * monitor and label types of the zwriters package. The generated code takes the incoming label as
 * parameter 0, loads the monitor, and gets the specification label by calling a parameterless
 * getter. It then asserts through the monitor that the argument is lower than or equal to that
 * label, and returns. The static variant calls the getter statically; the instance variant binds
 * this and invokes the getter virtually on it.
 */
package snitch.instrumentor.templates;

import snitch.instrumentor.utils.utils.Converter;
import snitch.instrumentor.utils.utils.JimpleExpressions;
import snitch.instrumentor.utils.utils.JimpleStatements;
import snitch.instrumentor.values.ZControlLocal;
import snitch.instrumentor.values.ZMonitorLocal;
import snitch.instrumentor.values.security.YSecurityLabel;
import snitch.instrumentor.zwriters.Writer;
import snitch.instrumentor.zwriters.Writing;
import snitch.labels.RuntimeLabel;
import snitch.utils.pointers.Pointer;

import soot.SootClass;
import soot.SootMethod;
import soot.jimple.InterfaceInvokeExpr;
import soot.jimple.InvokeExpr;
import soot.jimple.StaticInvokeExpr;

public abstract class SpecifiedSetterWriter {

    private static Writing<Writer, Writer> writeArgumentToField(InvokeExpr getter) {
        // The getter must take no arguments. Like every Java assert, this check runs only when
        // assertions are enabled.
        assert getter.getArgCount() == 0;

        YSecurityLabel arg = new YSecurityLabel("argument"),
                       spec = new YSecurityLabel("specification");
        ZMonitorLocal mon = new ZMonitorLocal();
        // unwrap fills each pointer while the chain runs, and the next statement reads it with
        // getValue, so the order of these calls must be kept.
        Pointer<StaticInvokeExpr> loadMonitorCallPointer = new Pointer<>();
        Pointer<InterfaceInvokeExpr> assertLowerEqualPointer = new Pointer<>();

        // The monitor local is assigned before the assertion uses it. The getter is invoked anew
        // on every setter call, so the specification label is not cached.
        return w -> w.var(mon, arg, spec)
                     .$(JimpleStatements.Identity(arg, JimpleExpressions.Parameter(Converter.java2SootType(RuntimeLabel.class),
                                                                                   0)))
                     .$(mon.loadMonitor()
                           .unwrap(loadMonitorCallPointer))
                     .$(JimpleStatements.Assignment(mon, loadMonitorCallPointer.getValue()))
                     .$(JimpleStatements.Assignment(spec, getter))
                     .$(mon.assertLowerOrEqualTo(arg, spec)
                           .unwrap(assertLowerEqualPointer))
                     .$(JimpleStatements.Invoke(assertLowerEqualPointer.getValue()))
                     .$(JimpleStatements.Return());
    }

    public static Writing<Writer, Writer> writeSpecifiedStaticSetter(SootMethod getter) {
        assert getter.getParameterCount() == 0;
        return writeArgumentToField(JimpleExpressions.InvokeStatic(getter));
    }

    public static Writing<Writer, Writer> writeSpecifiedInstanceSetter(SootMethod getter) {
        assert getter.getParameterCount() == 0;
        final SootClass setterClass = getter.getDeclaringClass();
        // The receiver is typed as the getter's declaring class, and the getter is invoked
        // virtually on it.
        final ZControlLocal thisLocal = new ZControlLocal("this", setterClass.getType());
        return b -> b.var(thisLocal)
                     .$(JimpleStatements.Identity(thisLocal, JimpleExpressions.This(setterClass)))
                     .$(writeArgumentToField(JimpleExpressions.InvokeVirtual(thisLocal, getter)));
    }
}
