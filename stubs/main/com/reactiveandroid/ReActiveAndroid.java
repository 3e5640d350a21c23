/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid;

import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.internal.ModelTable;
import com.reactiveandroid.internal.database.DatabaseConfig;
import com.reactiveandroid.internal.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Opens the configured databases and knows the table of every model class.
 */
public class ReActiveAndroid {

    private static final List<DatabaseHelper> helpers = new ArrayList<>();
    private static final Map<Class<?>, ModelTable> tables = new HashMap<>();

    /**
     * Opens the databases of the config; does nothing while they are already open.
     */
    public static synchronized void init(ReActiveConfig config) {
        if (!helpers.isEmpty()) {
            return;
        }
        for (DatabaseConfig databaseConfig : config.databaseConfigs) {
            List<String> createTableSql = new ArrayList<>();
            for (Class<?> modelClass : databaseConfig.modelClasses) {
                createTableSql.add(new ModelTable(modelClass.asSubclass(Model.class), null).createTableSql());
            }
            DatabaseHelper helper = new DatabaseHelper(config.context, databaseConfig, createTableSql);
            SQLiteDatabase database = helper.getWritableDatabase();
            helpers.add(helper);
            for (Class<?> modelClass : databaseConfig.modelClasses) {
                tables.put(modelClass, new ModelTable(modelClass.asSubclass(Model.class), database));
            }
        }
    }

    /**
     * Closes the databases; init may open them again.
     */
    public static synchronized void destroy() {
        for (DatabaseHelper helper : helpers) {
            helper.close();
        }
        helpers.clear();
        tables.clear();
    }

    public static synchronized ModelTable getTable(Class<?> modelClass) {
        ModelTable table = tables.get(modelClass);
        if (table == null) {
            throw new IllegalStateException("No open database holds " + modelClass.getName() + "; call ReActiveAndroid.init first");
        }
        return table;
    }
}
