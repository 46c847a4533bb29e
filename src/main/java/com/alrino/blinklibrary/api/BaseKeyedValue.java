/*
 * Pairs a name with an integer code and defines equality and hashing over both, so instances can
 * serve as map keys and set members.
 */
package com.alrino.blinklibrary.api;

import java.util.Objects;

/** A name with its code; values of one class are equal when both parts are. */
public class BaseKeyedValue {
    public final String name;
    public final int code;

    public BaseKeyedValue(String name, int code) {
        this.name = name;
        this.code = code;
    }

    @Override
    public boolean equals(Object o) {
        // Comparing exact classes means a subclass instance never equals a base instance, or an
        // instance of another subclass, even when name and code match.
        if (o == null || o.getClass() != getClass()) return false;
        BaseKeyedValue other = (BaseKeyedValue) o;
        return code == other.code && Objects.equals(name, other.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, code);
    }
}
