/*
 * Base for query builders that keep one DAO, one SQL text and its parameter values, from which the
 * subclass builds each query.
 */
package com.alrino.blinklibrary.api;

/** Keeps a query's DAO, SQL and initial values; each createQuery() gives a new query. */
public abstract class AbstractQueryBuilder {
    public final AbstractDao dao;
    public final String sql;
    public final String[] values;

    public AbstractQueryBuilder(AbstractDao dao, String sql, String[] values) {
        this.dao = dao;
        this.sql = sql;
        this.values = values;
    }

    /**
     * Subclasses make the query from the fields above; createQuery only forwards to it.
     */
    public abstract BaseQuery buildQuery();

    public BaseQuery createQuery() {
        return buildQuery();
    }
}
