/*
 * Declares one operation that turns a query and variable arguments into a string, and may throw
 * IOException.
 */
package io.elnelix.python.service;

import java.io.IOException;

public interface PythonCompletionResolver {
    String resolve(String query, Object... params) throws IOException;
}
