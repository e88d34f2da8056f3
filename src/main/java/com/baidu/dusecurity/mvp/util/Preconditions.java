/*
 * Guard helpers that throw NullPointerException or IllegalStateException when a condition fails.
 * Each message still goes through String.format with an empty argument array, so messages must not
 * contain format specifiers such as %s.
 */
package com.baidu.dusecurity.mvp.util;

public final class Preconditions {

    private static final Object[] EMPTY_ARGS = new Object[0];

    /**
     * Returns the reference unchanged when it is non-null, so callers can check and assign in one
     * step.
     */
    public static Object checkNotNull(Object reference, String morePlaceholder) {
        Object[] placeholderArgs = EMPTY_ARGS;
        if (reference == null) {
            throw new NullPointerException(String.format(morePlaceholder, placeholderArgs));
        }
        return reference;
    }

    public static void checkState(boolean expression, String errorMessage) {
        Object[] placeholderArgs = EMPTY_ARGS;
        if (!expression) {
            throw new IllegalStateException(String.format(errorMessage, placeholderArgs));
        }
    }
}
