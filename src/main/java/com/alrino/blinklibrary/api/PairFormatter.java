/*
 * Appends to the caller's builder, so text builds up across calls: "a" plus 1 and "x" gives "a1x".
 */
package com.alrino.blinklibrary.api;

public final class PairFormatter {

    /** Appends value and suffix and returns the whole text. */
    public static String format(StringBuilder sb, Object value, String suffix) {
        return sb.append(value).append(suffix).toString();
    }
}
