package snitch.instrumentor.rewriters.environments.internal.exceptions;

import soot.Local;

/**
 * Thrown when a local has no binding (or a null one) in a mapping.
 */
public class UnboundLocalException extends RuntimeException {

	public UnboundLocalException(Local local) {
		super(local.toString());
	}
}
