/*
 * Bookmark marker, a no-op statement whose toString returns DECLARATIONS.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class DeclarationsBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "DECLARATIONS";
    }
}
