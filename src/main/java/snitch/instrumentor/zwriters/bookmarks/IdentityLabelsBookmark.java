/*
 * Bookmark marker, a no-op statement whose toString returns IDENTITY_LABELS.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class IdentityLabelsBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "IDENTITY_LABELS";
    }
}
