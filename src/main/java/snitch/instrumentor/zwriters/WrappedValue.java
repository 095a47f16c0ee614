/*
 * Wrapped expression that yields a Soot Value when unwrapped against a writer. The pointer
 * overload defers this into a Writing step that stores the result in the pointer.
 */
package snitch.instrumentor.zwriters;

import snitch.utils.pointers.Pointer;

import soot.Value;

public interface WrappedValue<T extends Value> {

    <W extends WriterTemplate<W, R>, R> T unwrap(W writer);

    default <W extends WriterTemplate<W, R>, R> Writing<W, W> unwrap(Pointer<T> ptr) {
        return w -> {
            ptr.setValue(unwrap(w));
            return w;
        };
    }

}
