/*
 * Single-method contract mapping a command string to a Process; implementations choose how it is
 * started.
 */
package io.elnelix.python.process;

public interface ProcessStarter {
    Process start(final String command);
}
