package snitch.instrumentor.mirrors;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A {@code Directory} handles a map, from a object type {@code T} to
 * long values, such that any entry is attributed a value based on
 * a central counter, incremented by one each time a new entry
 * is added.
 * In other words, if at time {@code t} a directory is empty,
 * and it creates a first entry {@code X}, the directory will
 * map {@code X} to the value {@code 0}. If an entry {@code Y}
 * is added at time {@code t+1}, {@code Y} will map to the value
 * {@code 1}.
 *
 * @param <T> The type to which long values are mapped.
 */
public class Directory<T> {
    /**
     * The hash map used by this {@code Directory}.
     */
    private final Map<T, Long> entries;
    /**
     * The list used by this {@code Directory} for
     * inverse search purposes (indexed by handle).
     */
    private final List<T> inverseSearch;

    /**
     * Builds a new default {@code Directory}, empty.
     */
    public Directory() {
        entries = new HashMap<>();
        inverseSearch = new ArrayList<>();
    }

    /**
     * Tests if an entry exists within this {@code Directory}.
     *
     * @param entry an entry to test
     * @return true if the entry is part of this {@code Directory}; false
     * otherwise
     */
    public boolean hasEntry(T entry) {
        return entries.containsKey(entry);
    }

    /**
     * Registers a new entry within this {@code Directory}, allocating
     * a handle to it.
     * If the {@code entry} is already part of this {@code Directory},
     * this call will throw a runtime exception.
     *
     * @param entry an entry to register
     * @return the handle attributed to {@code entry}
     * @throws RuntimeException if {@code entry} was already registered
     */
    public long registerEntry(T entry) {
        // Duplicates are rejected so that a handle never changes once it has been given.
        if (hasEntry(entry))
            throw new RuntimeException();
        // Handles are dense and taken from the size before insertion, so entries A, B and C get
        // handles 0, 1 and 2.
        long handle = entries.size();
        entries.put(entry, handle);
        // The list index must equal the handle, because getEntry reads the list directly.
        assert inverseSearch.size() == handle;
        inverseSearch.add(entry);
        assert inverseSearch.size() == entries.size();
        return handle;
    }

    /**
     * Returns the handle attributed to an {@code entry}. If the given
     * {@code entry} was not previously registered, it first allocates
     * a new handle (using {@link #registerEntry(Object)}), then returns it.
     *
     * @param entry an entry
     * @return the {@code entry}'s handle
     */
    public Long handleOf(T entry) {
        Long val;
        // Stored handles are never null, so a null result means the entry is absent and the next
        // handle is allocated for it.
        if ((val = entries.get(entry)) == null) {
            val = registerEntry(entry);
        }
        return val;
    }

    /**
     * Returns the entry associated to a given handle. If no object
     * is associated to the given handle, throws an
     * {@link IllegalArgumentException}.
     *
     * @param handle a handle
     * @return the object associated to the {@code handle}
     * @throws IllegalArgumentException if no object is associated to the
     *                                  given handle
     */
    public T getEntry(long handle) {
        // Valid handles run from 0 to size-1; this check also keeps the int cast below in range.
        if (handle < 0 || handle >= entries.size())
            throw new IllegalArgumentException();
        return inverseSearch.get((int) handle);
    }

    /**
     * Returns the current size of this {@code Directory}. This
     * is equivalent to the amount of registered entries.
     *
     * @return the size of this {@code Directory}
     */
    public int size() {
        return entries.size();
    }

}
