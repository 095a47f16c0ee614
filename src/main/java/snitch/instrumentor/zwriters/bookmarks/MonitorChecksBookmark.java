/*
 * Bookmark marker, a no-op statement whose toString returns PARAMS_SPEC_ENFORCEMENT.
 */
package snitch.instrumentor.zwriters.bookmarks;

public class MonitorChecksBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "PARAMS_SPEC_ENFORCEMENT";
    }
}
