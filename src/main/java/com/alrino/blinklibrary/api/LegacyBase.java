/*
 * Empty deprecated abstract class with no members or behaviour of its own.
 */
package com.alrino.blinklibrary.api;

@Deprecated
public abstract class LegacyBase
{
}
