/*
 * Immutable two-value holder compared by value, with either part allowed to be null.
 */
package com.alrino.blinklibrary.api;

import java.util.Objects;

public class Pair<F, S>
{
	public final F first;
	public final S second;

	public Pair(F first, S second)
	{
		this.first = first;
		this.second = second;
	}

	@Override
	public boolean equals(Object o)
	{
		if (!(o instanceof Pair))
		{
			return false;
		}

		Pair p = (Pair) o;
		return Objects.equals(p.first, first) && Objects.equals(p.second, second);
	}

	@Override
	public int hashCode()
	{
		// XOR of the part hashes, with 0 for null, agrees with equals. It is symmetric, so Pair(a,
		// b) and Pair(b, a) share a hash.
		return (first == null ? 0 : first.hashCode()) ^ (second == null ? 0 : second.hashCode());
	}

	@Override
	public String toString()
	{
		return PairFormatter.format(StringBuilderProvider.create("Pair{").append(first).append(" "), second, "}");
	}
}
