/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.annotation;

/**
 * What SQLite does to referencing rows when the referenced row is deleted or its key changes.
 */
public enum ForeignKeyAction {
    NO_ACTION("NO ACTION"),
    CASCADE("CASCADE");

    private final String sql;

    ForeignKeyAction(String sql) {
        this.sql = sql;
    }

    public String toSql() {
        return sql;
    }
}
