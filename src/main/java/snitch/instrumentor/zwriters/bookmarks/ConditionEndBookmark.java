/*
 * Bookmark marker, a no-op statement whose toString returns CONDITION_END.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class ConditionEndBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "CONDITION_END";
    }
}
