package io.elnelix.python.resolver;

import java.util.regex.Matcher;

// FunctionalInterface для объявления переменной функции замены шаблонного фрагмента в тексте
@FunctionalInterface
public interface FragmentReplacer {
    /**
     * Gets the current regex match with the text and replacement; returns a StringBuilder.
     */
    StringBuilder replace(Matcher matcher, StringBuilder text, StringBuilder replacement);
}
