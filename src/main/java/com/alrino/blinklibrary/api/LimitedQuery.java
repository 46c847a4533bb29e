/*
 * Keeps a DAO, its SQL text and parameters, and the thread that created the query, so subclasses
 * can reject use from any other thread through checkThread.
 */
package com.alrino.blinklibrary.api;

/**
 * A query bound to the thread that created it. Limit and offset are taken for the builder's sake
 * only: the SQL text carries them itself.
 */
public abstract class LimitedQuery<T> extends BaseQuery {
    public final AbstractDao<T, ?> dao;
    public final DaoAccess<T> daoAccess;
    public final String sql;
    public final String[] parameters;
    public final Thread ownerThread;

    public LimitedQuery(AbstractDao<T, ?> dao, String sql, String[] parameters, int limit, int offset) {
        this.dao = dao;
        this.daoAccess = new DaoAccess<>(dao);
        this.sql = sql;
        this.parameters = parameters;
        // The thread is captured once, so a query built on one thread and used on another fails in
        // checkThread.
        this.ownerThread = Thread.currentThread();
    }

    public void checkThread() {
        if (Thread.currentThread() != ownerThread) {
            throw new IllegalStateException("Query used outside its owner thread; use forCurrentThread()");
        }
    }

    /** Gives the query the DAO's entity loaders. */
    public static final class DaoAccess<T> {
        public final AbstractDao<T, ?> dao;

        /**
         * The constructor is package-private, so only code in this package wraps a DAO.
         */
        DaoAccess(AbstractDao<T, ?> dao) {
            this.dao = dao;
        }
    }
}
