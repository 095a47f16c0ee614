/*
 * Soot's reserved names for constructors and static initializers, used in method lookups.
 */
package snitch.instrumentor.utils.utils;

import soot.SootMethod;

public class SootName {

    public static final String INIT = SootMethod.constructorName;
    public static final String CLINIT = SootMethod.staticInitializerName;

}
