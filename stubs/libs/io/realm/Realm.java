// Stand-in for Realm (its runtime is Android-native and cannot run here): one in-memory database per configuration
// name, rows of each RealmObject class keyed by their @PrimaryKey field.
package io.realm;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Realm {
    private static final Map<String, Map<Class<?>, Map<Object, RealmObject>>> DATABASES = new HashMap<>();
    private final Map<Class<?>, Map<Object, RealmObject>> tables;

    private Realm(Map<Class<?>, Map<Object, RealmObject>> tables) {
        this.tables = tables;
    }

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        Map<Class<?>, Map<Object, RealmObject>> tables = DATABASES.get(configuration.name);
        if (tables == null) {
            tables = new HashMap<>();
            DATABASES.put(configuration.name, tables);
        }
        return new Realm(tables);
    }

    public static synchronized boolean deleteRealm(RealmConfiguration configuration) {
        return DATABASES.remove(configuration.name) != null;
    }

    /**
     * Unlike Realm, nothing is rolled back here: changes made before the transaction throws stay
     * stored.
     */
    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    /**
     * There is no transaction check, and the caller's own object is stored and returned; Realm
     * throws outside a transaction and returns a managed copy.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        Object key = read(object, primaryKey(object.getClass()).getName());
        if (key == null) {
            throw new IllegalArgumentException("Primary key of " + object.getClass().getSimpleName() + " is null");
        }
        table(object.getClass()).put(key, object);
        return object;
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        synchronized (Realm.class) {
            return new RealmQuery<>(new ArrayList<>((java.util.Collection<E>) table(clazz).values()));
        }
    }

    public void delete(Class<? extends RealmObject> clazz) {
        table(clazz).clear();
    }

    public void deleteAll() {
        tables.clear();
    }

    public void close() {
    }

    private Map<Object, RealmObject> table(Class<?> clazz) {
        Map<Object, RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new LinkedHashMap<>();
            tables.put(clazz, table);
        }
        return table;
    }

    private static Field primaryKey(Class<?> clazz) {
        for (Field field : clazz.getDeclaredFields()) {
            if (field.isAnnotationPresent(PrimaryKey.class)) {
                return field;
            }
        }
        throw new IllegalArgumentException(clazz.getSimpleName() + " has no @PrimaryKey");
    }

    static Object read(Object row, String fieldName) {
        try {
            Field field = row.getClass().getDeclaredField(fieldName);
            field.setAccessible(true);
            return field.get(row);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + row.getClass().getSimpleName(), e);
        }
    }
}
