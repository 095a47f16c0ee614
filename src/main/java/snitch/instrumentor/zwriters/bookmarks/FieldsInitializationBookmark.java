/*
 * Bookmark marker, a no-op statement whose toString returns FIELD_LABELS_INITIALIZATION.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class FieldsInitializationBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "FIELD_LABELS_INITIALIZATION";
    }
}
