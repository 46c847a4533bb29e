/*
 * Pairs a DAO with the name of the table it reads; both are fixed at construction and exposed as
 * final fields.
 */
package com.alrino.blinklibrary.api;

/** The DAO and table a CursorQuery selects from. */
public class QueryBuilder<T, K> {
    public final AbstractDao<T, K> dao;
    public final String tableName;

    public QueryBuilder(AbstractDao<T, K> dao, String tableName) {
        this.dao = dao;
        this.tableName = tableName;
    }
}
