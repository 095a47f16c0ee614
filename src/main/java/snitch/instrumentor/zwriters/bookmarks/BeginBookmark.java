/*
 * Bookmark marker, a no-op statement whose toString returns BEGIN.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class BeginBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "BEGIN";
    }
}
