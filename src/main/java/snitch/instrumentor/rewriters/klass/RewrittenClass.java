/*
 * Holds a rewritten class's bytecode together with the function that loads it.
 */
package snitch.instrumentor.rewriters.klass;

import java.util.function.Function;

public class RewrittenClass extends GeneratedClass {
    public RewrittenClass(byte[] bytecode, Function<byte[], Class<?>> loader) {
        super(bytecode, loader);
    }
}
