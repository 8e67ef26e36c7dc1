/*
 * Method annotation retained at run time, holding one required string for reflective lookup while
 * the program runs.
 */
package io.elnelix.python.metadata;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface SpelythonBefore {
    String value();
}
