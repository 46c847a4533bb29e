/*
 * Describes one column by position, value type, name, primary-key flag and alias, and builds query
 * conditions on it.
 */
package com.alrino.blinklibrary.api;

public class ColumnFilter
{
	public final int index;
	public final Class<?> valueType;
	public final String columnName;
	public final boolean isPrimary;
	public final String alias;

	public ColumnFilter(final int index, final Class<?> valueType, final String columnName, final boolean isPrimary, final  String alias)
	{
		this.index = index;
		this.valueType = valueType;
		this.columnName = columnName;
		this.isPrimary = isPrimary;
		this.alias = alias;
	}

	public QueryCondition equalTo(final Object value)
	{
		// Pairs this column with the "=?" fragment and the given value in a binary condition.
		return new QueryCondition.Binary(this, "=?", value);
	}
}
