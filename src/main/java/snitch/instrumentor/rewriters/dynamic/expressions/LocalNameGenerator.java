/*
 * Produces distinct names from one base name and a counter.
 */
package snitch.instrumentor.rewriters.dynamic.expressions;

import java.util.concurrent.atomic.AtomicLong;

public class LocalNameGenerator {

    private final AtomicLong ctr;
    private final String baseName;

    public LocalNameGenerator(String baseName) {
        this.ctr = new AtomicLong();
        this.baseName = baseName;
    }

    public String newName() {
        // Base "tmp" yields tmp$0, then tmp$1; the atomic counter keeps concurrent calls distinct.
        return baseName + "$" + ctr.getAndIncrement();
    }

}
