/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.query;

import android.database.Cursor;

import com.reactiveandroid.Model;
import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.internal.ModelTable;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A SELECT over one model's table. Conditions are SQL with '?' placeholders; their values are
 * bound as parameters.
 */
public class From<T extends Model> {

    private final Class<T> table;
    private String where;
    private final List<String> arguments = new ArrayList<>();
    private String orderBy;

    From(Class<T> table) {
        this.table = table;
    }

    public From<T> where(String where, Object... args) {
        this.where = this.where == null ? where : "(" + this.where + ") AND (" + where + ")";
        for (Object arg : args) {
            arguments.add(toArgument(arg));
        }
        return this;
    }

    public From<T> orderBy(String orderBy) {
        this.orderBy = orderBy;
        return this;
    }

    public List<T> fetch() {
        return query(null);
    }

    /**
     * The first row, or null when there is none.
     */
    public T fetchSingle() {
        List<T> rows = query("1");
        return rows.isEmpty() ? null : rows.get(0);
    }

    public int count() {
        ModelTable modelTable = ReActiveAndroid.getTable(table);
        String sql = "SELECT COUNT(*) FROM " + modelTable.tableName + (where != null ? " WHERE " + where : "");
        Cursor cursor = modelTable.getDatabase().rawQuery(sql, arguments.toArray(new String[0]));
        try {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        } finally {
            cursor.close();
        }
    }

    private List<T> query(String limit) {
        ModelTable modelTable = ReActiveAndroid.getTable(table);
        Cursor cursor = modelTable.getDatabase().query(modelTable.tableName, null, where,
                arguments.toArray(new String[0]), null, null, orderBy, limit);
        return modelTable.read(cursor);
    }

    private static String toArgument(Object arg) {
        if (arg instanceof Boolean) {
            return (Boolean) arg ? "1" : "0";
        }
        if (arg instanceof Date) {
            return Long.toString(((Date) arg).getTime());
        }
        if (arg instanceof Model) {
            return String.valueOf(ModelTable.idOf((Model) arg));
        }
        return String.valueOf(arg);
    }
}
