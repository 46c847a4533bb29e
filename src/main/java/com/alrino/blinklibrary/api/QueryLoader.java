/*
 * Abstract CursorQuery subclass whose constructor passes builder, selection and args on to the
 * parent constructor.
 */
package com.alrino.blinklibrary.api;

public abstract class QueryLoader<T> extends CursorQuery<T>
{
	public QueryLoader(final QueryBuilder<T, ?> builder, final String selection, final String[] args, final int limit, final int offset)
	{
		super(builder, selection, args);
	}
}
