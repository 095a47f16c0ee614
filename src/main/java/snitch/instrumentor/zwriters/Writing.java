/*
 * A block of writes: takes one writer, returns the next.
 */
package snitch.instrumentor.zwriters;

public interface Writing<I, O> {
    O write(I input);
}
