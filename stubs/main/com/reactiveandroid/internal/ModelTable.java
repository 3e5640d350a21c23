/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid.internal;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.reactiveandroid.Model;
import com.reactiveandroid.annotation.Column;
import com.reactiveandroid.annotation.ForeignKeyAction;
import com.reactiveandroid.annotation.PrimaryKey;
import com.reactiveandroid.annotation.Table;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The table of one model class, read from its annotations, and the mapping of its fields to
 * columns: int, long and boolean (0/1) are INTEGER, String is TEXT, Date is INTEGER milliseconds,
 * and a model field is the INTEGER id of the referenced row.
 */
public class ModelTable {

    public static final String ID_COLUMN = "id";

    public final String tableName;
    private final Class<? extends Model> modelClass;
    private final SQLiteDatabase database;
    private final Field idField;
    private final Map<String, Field> columns = new LinkedHashMap<>();

    public ModelTable(Class<? extends Model> modelClass, SQLiteDatabase database) {
        Table table = modelClass.getAnnotation(Table.class);
        if (table == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @Table annotation");
        }
        this.tableName = table.name();
        this.modelClass = modelClass;
        this.database = database;
        Field primaryKey = null;
        for (Field field : modelClass.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                primaryKey = field;
            } else if (field.isAnnotationPresent(Column.class)) {
                field.setAccessible(true);
                columns.put(field.getAnnotation(Column.class).name(), field);
            }
        }
        if (primaryKey == null) {
            throw new IllegalArgumentException(modelClass.getName() + " has no @PrimaryKey field");
        }
        idField = primaryKey;
    }

    public SQLiteDatabase getDatabase() {
        return database;
    }

    public String createTableSql() {
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS ").append(tableName)
                .append(" (").append(ID_COLUMN).append(" INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Map.Entry<String, Field> column : columns.entrySet()) {
            Field field = column.getValue();
            sql.append(", ").append(column.getKey()).append(' ').append(sqlType(field.getType()));
            if (Model.class.isAssignableFrom(field.getType())) {
                Column annotation = field.getAnnotation(Column.class);
                Table referenced = field.getType().getAnnotation(Table.class);
                sql.append(" REFERENCES ").append(referenced.name()).append('(').append(ID_COLUMN).append(')');
                if (annotation.onDelete() != ForeignKeyAction.NO_ACTION) {
                    sql.append(" ON DELETE ").append(annotation.onDelete().toSql());
                }
                if (annotation.onUpdate() != ForeignKeyAction.NO_ACTION) {
                    sql.append(" ON UPDATE ").append(annotation.onUpdate().toSql());
                }
            }
        }
        return sql.append(')').toString();
    }

    private static String sqlType(Class<?> type) {
        if (type == String.class) {
            return "TEXT";
        }
        // In this stub every type except String is declared INTEGER, so a float or double field
        // becomes an INTEGER column. toContentValues writes such a field with toString, and
        // readField throws for it. ReActiveAndroid instead declares float and double columns REAL
        // and reads them back.
        return "INTEGER";
    }

    public Long getId(Model model) {
        try {
            return (Long) idField.get(model);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The id of any model, read from its @PrimaryKey field; null while unsaved.
     */
    public static Long idOf(Model model) {
        for (Field field : model.getClass().getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                field.setAccessible(true);
                try {
                    return (Long) field.get(model);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException(model.getClass().getName() + " has no @PrimaryKey field");
    }

    /**
     * Inserts a model without an id (and gives it the new id), else updates its row; a row that
     * is gone is inserted again under the same id.
     */
    public long save(Model model) {
        ContentValues values = toContentValues(model);
        Long id = getId(model);
        if (id != null && database.update(tableName, values, ID_COLUMN + " = ?", new String[]{id.toString()}) > 0) {
            return id;
        }
        if (id != null) {
            values.put(ID_COLUMN, id);
        }
        long newId = database.insertOrThrow(tableName, null, values);
        try {
            idField.set(model, newId);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return newId;
    }

    public void delete(Model model) {
        Long id = getId(model);
        if (id != null) {
            database.delete(tableName, ID_COLUMN + " = ?", new String[]{id.toString()});
        }
    }

    private ContentValues toContentValues(Model model) {
        ContentValues values = new ContentValues();
        try {
            for (Map.Entry<String, Field> column : columns.entrySet()) {
                Object value = column.getValue().get(model);
                String name = column.getKey();
                if (value == null) {
                    values.putNull(name);
                } else if (value instanceof Model) {
                    Long referencedId = idOf((Model) value);
                    if (referencedId == null) {
                        values.putNull(name);
                    } else {
                        values.put(name, referencedId);
                    }
                } else if (value instanceof Date) {
                    values.put(name, ((Date) value).getTime());
                } else if (value instanceof Boolean) {
                    values.put(name, (Boolean) value ? 1 : 0);
                } else if (value instanceof Integer) {
                    values.put(name, (Integer) value);
                } else if (value instanceof Long) {
                    values.put(name, (Long) value);
                } else {
                    values.put(name, value.toString());
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return values;
    }

    public <T extends Model> List<T> read(Cursor cursor) {
        List<T> models = new ArrayList<>();
        try {
            Constructor<? extends Model> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            while (cursor.moveToNext()) {
                Model model = constructor.newInstance();
                idField.set(model, cursor.getLong(cursor.getColumnIndexOrThrow(ID_COLUMN)));
                for (Map.Entry<String, Field> column : columns.entrySet()) {
                    int index = cursor.getColumnIndex(column.getKey());
                    if (index >= 0) {
                        readField(model, column.getValue(), cursor, index);
                    }
                }
                @SuppressWarnings("unchecked") T typed = (T) model;
                models.add(typed);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + modelClass.getName(), e);
        } finally {
            cursor.close();
        }
        return models;
    }

    @SuppressWarnings("unchecked")
    private static void readField(Model model, Field field, Cursor cursor, int index) throws IllegalAccessException {
        Class<?> type = field.getType();
        if (cursor.isNull(index)) {
            if (!type.isPrimitive()) {
                field.set(model, null);
            }
        } else if (type == String.class) {
            field.set(model, cursor.getString(index));
        } else if (type == int.class || type == Integer.class) {
            field.set(model, cursor.getInt(index));
        } else if (type == long.class || type == Long.class) {
            field.set(model, cursor.getLong(index));
        } else if (type == boolean.class || type == Boolean.class) {
            field.set(model, cursor.getInt(index) != 0);
        } else if (type == Date.class) {
            field.set(model, new Date(cursor.getLong(index)));
        } else if (Model.class.isAssignableFrom(type)) {
            field.set(model, Model.load((Class<? extends Model>) type, cursor.getLong(index)));
        } else {
            throw new IllegalStateException("Unsupported column type " + type.getName());
        }
    }
}
