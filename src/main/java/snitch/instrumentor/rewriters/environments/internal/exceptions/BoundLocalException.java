package snitch.instrumentor.rewriters.environments.internal.exceptions;

import soot.Local;

/**
 * Thrown when a local already bound in a mapping is bound again: bindings are write-once.
 */
public class BoundLocalException extends RuntimeException {

	public BoundLocalException(Local local) {
		super(local.toString());
	}
}
