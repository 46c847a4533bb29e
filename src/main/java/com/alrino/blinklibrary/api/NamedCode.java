/*
 * Pairs a name with an int code by passing both to BaseKeyedValue.
 */
package com.alrino.blinklibrary.api;

public class NamedCode extends BaseKeyedValue
{
    public NamedCode(String name, int code)
    {
        super(name, code);
    }
}
