/*
 * Helpers for Soot bodies, traps, new classes and bytecode output, on the global Jimple and Scene
 * singletons.
 */
package snitch.instrumentor.utils.utils;

import soot.Scene;
import soot.SootClass;
import soot.SootMethod;
import soot.Trap;
import soot.Unit;
import soot.baf.BafASMBackend;
import soot.jimple.Jimple;
import soot.jimple.JimpleBody;
import soot.options.Options;

public class SootUtils {

    /**
     * Targets the highest Java version in Soot's options; any construction failure is rethrown
     * unchecked.
     */
    public static BafASMBackend ASM(SootClass sc) {
        try {
            return new BafASMBackend(sc, Options.java_version_MAX);
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
    }

    /**
     * The handler catches ex from units begin up to, not including, end.
     */
    public static Trap Trap(SootClass ex, Unit begin, Unit end, Unit handler) {
        return Jimple.v().newTrap(ex, begin, end, handler);
    }

    public static JimpleBody JimpleBody() {
        return Jimple.v().newBody();
    }

    /**
     * The new empty body becomes the method's active body, replacing any earlier one.
     */
    public static JimpleBody JimpleBody(SootMethod sm) {
        JimpleBody jb = JimpleBody();
        sm.setActiveBody(jb);
        return jb;
    }

    /**
     * Active body if present, else Soot builds one; the cast fails for a non-Jimple body.
     * RetrieveBodyOf does the same.
     */
    public static JimpleBody GetBody(SootMethod sm) {
        if (sm.hasActiveBody()) {
            return (JimpleBody) sm.getActiveBody();
        } else {
            return (JimpleBody) sm.retrieveActiveBody();
        }
    }

    public static JimpleBody RetrieveBodyOf(SootMethod sm) {
        return (JimpleBody) (sm.hasActiveBody() ? sm.getActiveBody() : sm.retrieveActiveBody());
    }

    /**
     * Extends java.lang.Object and is registered in the Scene at once.
     */
    public static SootClass NewClass(String className, int modifiers) {
        SootClass sootClass = new SootClass(className, modifiers);
        sootClass.setSuperclass(Converter.java2SootClass(Object.class));
        Scene.v().addClass(sootClass);
        return sootClass;
    }

}
