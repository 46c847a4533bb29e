/*
 * Abstract base that holds no state and has one constructor taking an int.
 */
package com.alrino.blinklibrary.api;

/** Base of RangeEncoder; nothing reads the number its constructor is given. */
public abstract class RangeCoder {

    public RangeCoder(int unused) {
    }
}
