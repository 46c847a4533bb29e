/*
 * Single-method callback taking one value of type T, so it can be written as a lambda.
 */
package com.alrino.blinklibrary.api;

/** Receives the value a CallableHandlerTask delivers. */
public interface ResultConsumer<T> {
    void accept(T value);
}
