/*
 * Wraps a possibly null object. of maps null to the shared EMPTY instance and gives any other
 * value its own instance, so isPresent is false only for the empty case.
 */
package com.baidu.dusecurity.mvp.util;

public final class Optional {

    private static final Optional EMPTY = new Optional();
    public final Object value;

    private Optional() {
        this.value = null;
    }

    private Optional(Object value) {
        // checkNotNull returns its argument, so the check and the assignment fit in one
        // expression; of never reaches this constructor with null.
        this.value = Preconditions.checkNotNull(value, "value is null.");
    }

    public static Optional of(Object value) {
        return value == null ? EMPTY : new Optional(value);
    }

    public static Optional empty() {
        return EMPTY;
    }

    public final boolean isPresent() {
        return value != null;
    }
}
