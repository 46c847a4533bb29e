package com.alrino.blinklibrary.api;

import android.database.Cursor;

import org.greenrobot.greendao.database.StandardDatabase;

import java.util.List;

/**
 * A reusable query that runs its SQL against the DAO's database and loads entities from the result.
 *
 * @param <T> The entity class this query will return results for.
 */
public class Query<T> extends LimitedQuery<T> {
    /**
     * Holds the initial values that each thread's query copy is reset to.
     */
    public final QueryBuilder<T> builder;

    public static <T2> Query<T2> create(AbstractDao<T2, ?> dao, String sql, Object[] initialValues, int limit, int offset) {
        return (Query<T2>) new QueryBuilder<T2>(dao, sql, BaseQuery.toStringArray(initialValues), limit, offset).createQuery();
    }

    public Query(QueryBuilder<T> queryBuilder, AbstractDao<T, ?> dao, String sql, String[] initialValues, int limit, int offset) {
        super(dao, sql, initialValues, limit, offset);
        this.builder = queryBuilder;
    }

    /**
     * The owning thread gets this same instance with its parameters reset to the builder's values.
     * Any other thread gets a new query built for it.
     */
    public Query<T> forCurrentThread() {
        if (Thread.currentThread() == ownerThread) {
            System.arraycopy(builder.values, 0, parameters, 0, builder.values.length);
            return this;
        } else { // another thread: build a new query instance for it
            return (Query<T>) builder.createQuery();
        }
    }


    /**
     * Executes the query and returns all matching entities.
     */
    public List<T> list() {
        // Checks the thread first, because the parameters array belongs to the owning thread's
        // instance.
        checkThread();
        Cursor cursor = ((StandardDatabase) dao.getDatabase()).rawQuery(sql, parameters);
        return daoAccess.dao.loadAllAndCloseCursor(cursor);
    }

    /**
     * Executes the query and returns the single result.
     *
     * @return unique result entity (or null)
     */
    public T unique() {
        checkThread();
        Cursor cursor = ((StandardDatabase) dao.getDatabase()).rawQuery(sql, parameters);
        return daoAccess.dao.loadUniqueAndCloseCursor(cursor);
    }

    public static final class QueryBuilder<T2> extends AbstractQueryBuilder {
        public final int limit;
        public final int offset;

        public QueryBuilder(AbstractDao<T2, ?> dao, String sql, String[] initialValues, int limit, int offset) {
            super(dao, sql, initialValues);
            this.limit = limit;
            this.offset = offset;
        }

        @Override
        public BaseQuery buildQuery() {
            // The values are cloned so that setting parameters on one query never changes the
            // builder's values or another query's.
            return new Query<T2>(this, dao, sql, values.clone(),
                    limit, offset);
        }
    }
}
