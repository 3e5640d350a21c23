/*
 * Stand-in for the ReActiveAndroid ORM (com.reactiveandroid), which no reachable registry serves:
 * a small ORM over android.database.sqlite with only the members this SDK calls.
 */
package com.reactiveandroid;

import com.reactiveandroid.internal.ModelTable;
import com.reactiveandroid.query.Select;

/**
 * Base of the stored classes: a row of the table named by the subclass's @Table, its id in the
 * subclass's @PrimaryKey field.
 */
public abstract class Model {

    /**
     * Inserts the row, or updates it once it has an id; returns the id.
     */
    public long save() {
        return ReActiveAndroid.getTable(getClass()).save(this);
    }

    public void delete() {
        ReActiveAndroid.getTable(getClass()).delete(this);
    }

    /**
     * The stored row with that id, or null.
     */
    public static <T extends Model> T load(Class<T> type, long id) {
        return Select.from(type).where(ModelTable.ID_COLUMN + " = ?", id).fetchSingle();
    }

    /**
     * Saved models are equal when they are rows of the same table with the same id; an unsaved
     * model only equals itself.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Long id = ModelTable.idOf(this);
        return id != null && id.equals(ModelTable.idOf((Model) obj));
    }

    @Override
    public int hashCode() {
        Long id = ModelTable.idOf(this);
        return id != null ? 31 * getClass().hashCode() + id.hashCode() : System.identityHashCode(this);
    }
}
