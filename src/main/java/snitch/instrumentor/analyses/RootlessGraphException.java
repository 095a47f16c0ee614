/*
 * Thrown by GraphAnalysis when the input graph reports no roots.
 */
package snitch.instrumentor.analyses;

public class RootlessGraphException extends RuntimeException {
}
