/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.internal.database;

import com.reactiveandroid.annotation.Database;
import com.reactiveandroid.internal.database.migration.Migration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * One database: its name and version from its @Database class, the model classes stored in it and its migrations.
 */
public class DatabaseConfig {

    public final String databaseName;
    public final int databaseVersion;
    public final List<Class<?>> modelClasses;
    public final List<Migration> migrations;

    private DatabaseConfig(Builder builder) {
        Database database = builder.databaseClass.getAnnotation(Database.class);
        if (database == null) {
            throw new IllegalArgumentException(builder.databaseClass.getName() + " has no @Database annotation");
        }
        databaseName = database.name();
        databaseVersion = database.version();
        modelClasses = Collections.unmodifiableList(builder.modelClasses);
        migrations = Collections.unmodifiableList(builder.migrations);
    }

    public static class Builder {
        private final Class<?> databaseClass;
        private final List<Class<?>> modelClasses = new ArrayList<>();
        private final List<Migration> migrations = new ArrayList<>();

        public Builder(Class<?> databaseClass) {
            this.databaseClass = databaseClass;
        }

        public Builder addModelClasses(Class<?>... classes) {
            modelClasses.addAll(Arrays.asList(classes));
            return this;
        }

        public Builder addMigrations(Migration... migrations) {
            this.migrations.addAll(Arrays.asList(migrations));
            return this;
        }

        public DatabaseConfig build() {
            return new DatabaseConfig(this);
        }
    }
}
