/*
 * Unchecked exception that only wraps a cause, so callers need not declare it.
 */
package io.elnelix.python.exception;

public class ProcessInterruptedException extends RuntimeException {
    public ProcessInterruptedException(
            final Throwable cause
    ) {
        super(cause);
    }
}
