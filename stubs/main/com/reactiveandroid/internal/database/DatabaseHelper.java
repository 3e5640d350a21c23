/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.internal.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.reactiveandroid.internal.database.migration.Migration;

import java.util.List;

/**
 * Opens one database at its @Database version: creates the tables of a new file and runs the
 * migrations, step by step, on an older one.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final DatabaseConfig config;
    private final List<String> createTableSql;

    public DatabaseHelper(Context context, DatabaseConfig config, List<String> createTableSql) {
        super(context, config.databaseName + ".db", null, config.databaseVersion);
        this.config = config;
        this.createTableSql = createTableSql;
    }

    @Override
    public void onConfigure(SQLiteDatabase db) {
        db.setForeignKeyConstraintsEnabled(true);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int version = oldVersion;
        while (version < newVersion) {
            Migration next = null;
            for (Migration migration : config.migrations) {
                if (migration.startVersion == version && migration.endVersion > version
                        && (next == null || migration.endVersion > next.endVersion)) {
                    next = migration;
                }
            }
            if (next == null) {
                throw new IllegalStateException("No migration of " + config.databaseName + " from version " + version);
            }
            next.migrate(db);
            version = next.endVersion;
        }
        // tables of models added since the old version
        createTables(db);
    }

    private void createTables(SQLiteDatabase db) {
        for (String sql : createTableSql) {
            db.execSQL(sql);
        }
    }
}
