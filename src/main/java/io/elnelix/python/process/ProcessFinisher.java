/*
 * Single-method contract that takes a Process and returns nothing; implementations define what
 * finishing does.
 */
package io.elnelix.python.process;

public interface ProcessFinisher {
    void finish(final Process process);
}
