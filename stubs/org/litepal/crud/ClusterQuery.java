/* Stand-in for LitePal's ClusterQuery (org.litepal.crud): a query with a where clause. */
package org.litepal.crud;

import android.database.Cursor;

import org.litepal.LitePal;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ClusterQuery {
    private final String where;
    private final String[] args;

    /** conditions: a where clause and then the values of its "?" marks; none for all rows. */
    ClusterQuery(String... conditions) {
        where = conditions.length == 0 ? null : conditions[0];
        args = conditions.length == 0 ? null : Arrays.copyOfRange(conditions, 1, conditions.length);
    }

    public int count(Class<?> modelClass) {
        try (Cursor cursor = LitePal.getDatabase().query(DataSupport.table(modelClass), new String[]{"count(*)"}, where, args, null, null, null)) {
            cursor.moveToFirst();
            return cursor.getInt(0);
        }
    }

    int delete(Class<?> modelClass) {
        return LitePal.getDatabase().delete(DataSupport.table(modelClass), where, args);
    }

    public <T> List<T> find(Class<T> modelClass) {
        List<T> rows = new ArrayList<>();
        // Rows come ordered by id here, while LitePal adds no order unless order() was called.
        try (Cursor cursor = LitePal.getDatabase().query(DataSupport.table(modelClass), null, where, args, null, null, "id")) {
            while (cursor.moveToNext()) {
                rows.add(DataSupport.read(modelClass, cursor));
            }
        }
        return rows;
    }
}
