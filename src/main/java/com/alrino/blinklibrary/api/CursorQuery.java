/*
 * Holds a WHERE clause and its arguments, and runs them against the database of the builder's DAO
 * each time query is called.
 */
package com.alrino.blinklibrary.api;

import android.database.Cursor;

/** Selects the rows of the builder's table that match a selection, with ? arguments bound. */
public class CursorQuery<T> {
    public final QueryBuilder<T, ?> builder;
    public final String selection;
    public final String[] args;

    public CursorQuery(QueryBuilder<T, ?> builder, String selection, String[] args) {
        this.builder = builder;
        this.selection = selection;
        this.args = args;
    }

    public Cursor query() {
        // Every call runs a new query; the caller owns the returned Cursor and must close it.
        return builder.dao.getDatabase().rawQuery("SELECT * FROM " + builder.tableName + " WHERE " + selection, args);
    }
}
