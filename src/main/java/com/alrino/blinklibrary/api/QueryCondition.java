/*
 * Conditions write their SQL and their bind values into separate outputs, so values must be added
 * in the same order as their placeholders appear in the text.
 */
package com.alrino.blinklibrary.api;

import java.util.List;

/** A WHERE condition: appends its SQL with ? placeholders and, apart from it, the values to bind. */
public abstract class QueryCondition {

    public abstract void appendTo(StringBuilder sql, List<Object> values);

    public static class Binary extends QueryCondition {
        public final ColumnFilter column;
        public final String op;
        public final Object value;

        public Binary(ColumnFilter column, String op, Object value) {
            this.column = column;
            this.op = op;
            this.value = value;
        }

        // The SQL names the column by columnName, not by alias.
        @Override
        public void appendTo(StringBuilder sql, List<Object> values) {
            // op follows the column with nothing added, so it must carry its own spacing and
            // placeholder: op " > ?" gives "price > ?".
            sql.append(column.columnName).append(op);
            values.add(value);
        }
    }
}
