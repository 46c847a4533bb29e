/*
 * Provides toStringArray, which converts each element with toString while keeping null elements as
 * null. An empty input yields an empty array.
 */
package com.alrino.blinklibrary.api;

/** Base type of the queries a builder creates. */
public abstract class BaseQuery {

    public static String[] toStringArray(Object[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = values[i] == null ? null : values[i].toString();
        }
        return strings;
    }
}
