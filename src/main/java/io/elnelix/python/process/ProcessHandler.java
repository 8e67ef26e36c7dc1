/*
 * Generic single-method contract that turns a given Process into a result of type R.
 */
package io.elnelix.python.process;

public interface ProcessHandler<R> {
    R handle(final Process process);
}
