/*
 * Bookmark marker, a no-op statement whose toString returns CONDITION_BEGIN.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class ConditionBeginBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "CONDITION_BEGIN";
    }
}
