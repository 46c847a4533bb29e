/*
 * Static helper that cuts characters off the end of a text, e.g. trimEnd("price,", 1, 0) gives
 * "price".
 */
package com.alrino.blinklibrary.api;

public class TextTrimmer {

    // Drops the last count characters ("" when the text is shorter); the third argument is unused.
    public static String trimEnd(String text, int count, int unused) {
        return text.length() <= count ? "" : text.substring(0, text.length() - count);
    }
}
