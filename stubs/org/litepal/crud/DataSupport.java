/*
 * Stand-in for LitePal's DataSupport (org.litepal.crud): a model class's rows in one table of the
 * app's SQLite database, named after the class, a column per field (int or text).
 */
package org.litepal.crud;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.LitePal;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DataSupport {

    public static ClusterQuery where(String... conditions) {
        return new ClusterQuery(conditions);
    }

    public static <T> List<T> findAll(Class<T> modelClass) {
        return new ClusterQuery().find(modelClass);
    }

    public static int deleteAll(Class<?> modelClass, String... conditions) {
        return new ClusterQuery(conditions).delete(modelClass);
    }

    /** Saves every model in one transaction. */
    public static void saveAll(Collection<? extends DataSupport> models) {
        SQLiteDatabase db = LitePal.getDatabase();
        db.beginTransaction();
        try {
            for (DataSupport model : models) {
                model.save();
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Each call inserts a new row here, while LitePal updates the row of a model it has already
     * saved and stores the new id in the model.
     */
    public boolean save() {
        ContentValues values = new ContentValues();
        try {
            for (Field field : columns(getClass())) {
                Object value = field.get(this);
                values.put(field.getName(), value == null ? null : value.toString());
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
        return LitePal.getDatabase().insert(table(getClass()), null, values) != -1;
    }

    /** The table of the class, created when first asked for. */
    static String table(Class<?> modelClass) {
        String name = modelClass.getSimpleName().toLowerCase();
        StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + name + " (id INTEGER PRIMARY KEY AUTOINCREMENT");
        for (Field field : columns(modelClass)) {
            sql.append(", ").append(field.getName()).append(field.getType() == int.class ? " INTEGER" : " TEXT");
        }
        LitePal.getDatabase().execSQL(sql.append(")").toString());
        return name;
    }

    static <T> T read(Class<T> modelClass, Cursor cursor) {
        try {
            T model = modelClass.newInstance();
            for (Field field : columns(modelClass)) {
                int column = cursor.getColumnIndexOrThrow(field.getName());
                if (field.getType() == int.class) {
                    field.setInt(model, cursor.getInt(column));
                } else {
                    // Only int and String fields round-trip here, while LitePal also maps long,
                    // boolean, float, double, Date and other types to matching columns.
                    field.set(model, cursor.getString(column));
                }
            }
            return model;
        } catch (InstantiationException | IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static List<Field> columns(Class<?> modelClass) {
        List<Field> fields = new ArrayList<>();
        for (Field field : modelClass.getDeclaredFields()) {
            int modifiers = field.getModifiers();
            if (!Modifier.isStatic(modifiers) && !Modifier.isTransient(modifiers) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}
