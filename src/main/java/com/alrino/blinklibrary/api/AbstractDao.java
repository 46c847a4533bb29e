/*
 * Base for DAOs that turn query cursors into entities. The subclass reads one row in readEntity,
 * and the two load methods walk the cursor and close it whether reading succeeds or throws.
 */
package com.alrino.blinklibrary.api;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;

import java.util.ArrayList;
import java.util.List;

/** Reads entities of type T (key type K) from the rows of its database's cursors. */
public abstract class AbstractDao<T, K> {
    public final Database db;

    public AbstractDao(Database db) {
        this.db = db;
    }

    public Database getDatabase() {
        return db;
    }

    /**
     * Reads the row the cursor already points at. The load methods move the cursor, so moving it
     * here as well would skip rows in the loop.
     */
    public abstract T readEntity(Cursor cursor);

    public List<T> loadAllAndCloseCursor(Cursor cursor) {
        try {
            // Sized from getCount so the list does not regrow while rows are added; an empty
            // cursor gives an empty list, never null.
            List<T> list = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                list.add(readEntity(cursor));
            }
            return list;
        } finally {
            cursor.close();
        }
    }

    /** The first row's entity, or null when there is no row. */
    public T loadUniqueAndCloseCursor(Cursor cursor) {
        try {
            return cursor.moveToFirst() ? readEntity(cursor) : null;
        } finally {
            cursor.close();
        }
    }
}
