/*
 * Bookmark marker, a no-op statement whose toString returns END.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class EndBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "END";
    }
}
