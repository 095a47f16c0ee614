/*
 * Registry of bookmark units keyed by bookmark class, at most one per class, kept in creation
 * order. newBookmark builds the unit reflectively and records it, getBookmarkUnit looks it up, and
 * Writer walks the keys in reverse to remove the units on close.
 */
package snitch.instrumentor.zwriters.bookmarks;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import java.util.SequencedCollection;
import java.util.SequencedMap;

import soot.Unit;

public class Bookmarks {

    private final SequencedMap<Class<? extends Bookmark>, Unit> bookmarks = new LinkedHashMap<>();

    public boolean hasBookmark(Class<? extends Bookmark> bookmark) {
        return bookmarks.containsKey(bookmark);
    }

    public Unit newBookmark(Class<? extends Bookmark> bookmark) {
        // Asking twice for the same class throws instead of replacing the recorded unit.
        if (hasBookmark(bookmark))
            throw new IllegalArgumentException("Bookmark " + bookmark + " already exists");
        Unit unit = instantiateBookmarkUnit(bookmark);
        bookmarks.put(bookmark, unit);
        return unit;
    }

    private static Unit instantiateBookmarkUnit(Class<? extends Bookmark> bookmark) {
        try {
            // Needs a public no-argument constructor; reflection failures are rethrown wrapped in
            // RuntimeException.
            return bookmark.getConstructor().newInstance();
        } catch (
                InstantiationException |
                IllegalAccessException |
                InvocationTargetException |
                NoSuchMethodException e) {
            throw new RuntimeException(e);
        }
    }

    public Unit getBookmarkUnit(Class<? extends Bookmark> bookmark) {
        if (!hasBookmark(bookmark)) throw new IllegalArgumentException("Bookmark " + bookmark + " does not exist");
        return bookmarks.get(bookmark);
    }

    public SequencedCollection<Class<? extends Bookmark>> getBookmarks() {
        // A live view of the keys in insertion order, not a copy.
        return bookmarks.sequencedKeySet();
    }
}
