package snitch.instrumentor.zwriters.bookmarks;

/**
 * Nop marker that prints as NULL_FLOWS and is keyed by its class.
 */
public class NullFlowInitializationBookmark extends Bookmark {
    @Override
    protected String getTitle() {
        return "NULL_FLOWS";
    }
}
