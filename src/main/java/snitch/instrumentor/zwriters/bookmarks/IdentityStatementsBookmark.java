/*
 * Bookmark marker, a no-op statement whose toString returns IDENTITY STATEMENTS.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class IdentityStatementsBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "IDENTITY STATEMENTS";
    }
}
