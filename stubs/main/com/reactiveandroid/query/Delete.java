/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.query;

import com.reactiveandroid.ReActiveAndroid;
import com.reactiveandroid.internal.ModelTable;

/**
 * Delete.from(Model.class).execute() removes every row of the model's table.
 */
public class Delete {

    private final Class<?> table;

    private Delete(Class<?> table) {
        this.table = table;
    }

    public static Delete from(Class<?> table) {
        return new Delete(table);
    }

    public void execute() {
        ModelTable modelTable = ReActiveAndroid.getTable(table);
        modelTable.getDatabase().delete(modelTable.tableName, null, null);
    }
}
