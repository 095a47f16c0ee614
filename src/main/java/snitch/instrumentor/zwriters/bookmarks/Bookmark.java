/*
 * No-op marker statement whose string form is the title each subclass supplies.
 */
package snitch.instrumentor.zwriters.bookmarks;

import soot.jimple.internal.JNopStmt;

public abstract class Bookmark extends JNopStmt {

    protected Bookmark() {}

    protected abstract String getTitle();

    @Override
    public String toString() {
        return getTitle();
    }
}
