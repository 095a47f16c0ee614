/*
 * Bookmark marker, a no-op statement whose toString returns BOOTSTRAP.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class BootstrapBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "BOOTSTRAP";
    }
}
