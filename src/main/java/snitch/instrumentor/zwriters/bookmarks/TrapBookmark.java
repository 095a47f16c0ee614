/*
 * Bookmark marker, a no-op statement whose toString returns TRAP_BOOKMARK.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class TrapBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "TRAP_BOOKMARK";
    }
}
