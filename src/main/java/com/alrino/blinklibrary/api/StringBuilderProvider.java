/*
 * Creates a StringBuilder that already holds the given prefix.
 */
package com.alrino.blinklibrary.api;

public final class StringBuilderProvider {

    public static StringBuilder create(String prefix) {
        return new StringBuilder(prefix);
    }
}
