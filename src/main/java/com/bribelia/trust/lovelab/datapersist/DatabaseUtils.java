package com.bribelia.trust.lovelab.datapersist;

import android.content.Context;

import com.bribelia.trust.lovelab.entity.EnumTypeV2;
import com.bribelia.trust.lovelab.entity.SimpleStringObject;
import com.bribelia.trust.lovelab.misc.AppLog;

import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;

/**
 * Realm wrapper behind {@link PersistenceHelper}: JSON strings kept as {@link MasterDatabaseObject} rows by id,
 * enum rows keyed by their enumNameString and config rows keyed by their joined key.
 */
public class DatabaseUtils {

    private final RealmConfiguration config;

    public DatabaseUtils(Context context, RealmConfiguration config) {
        this.config = config;
    }

    public static RealmConfiguration buildRealmConfig(Context context, String name, Integer schemaVersion, Boolean deleteIfMigrationNeeded) {
        RealmConfiguration.Builder builder = new RealmConfiguration.Builder().name(name).schemaVersion(schemaVersion);
        if (deleteIfMigrationNeeded) {
            builder.deleteRealmIfMigrationNeeded();
        }
        return builder.build();
    }

    /**
     * Stores the JSON of an object of the given class under id, replacing what the id held.
     */
    public boolean persistObjectCustomLL(Class<?> className, final String json, final String id) {
        final MasterDatabaseObject row = new MasterDatabaseObject();
        row.setId(id);
        row.setJsonString(json);
        return transact(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(row);
            }
        });
    }

    public String getPersistedObjectCustomLL(Class<?> className, String id) {
        Realm realm = Realm.getInstance(config);
        try {
            MasterDatabaseObject row = realm.where(MasterDatabaseObject.class).equalTo("id", id).findFirst();
            return row == null ? null : row.getJsonString();
        } finally {
            realm.close();
        }
    }

    /**
     * Empties what id holds: a later read finds nothing.
     */
    public boolean dePersistObjectCustom(Class<?> className, String id) {
        return persistObjectCustomLL(className, null, id);
    }

    /**
     * Deletes the stored JSON objects when objects is set, and the enum and config rows when lookups is set.
     */
    public boolean deleteAllPersistedObjects(final boolean objects, final boolean lookups) {
        return transact(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                if (objects) {
                    realm.delete(MasterDatabaseObject.class);
                }
                if (lookups) {
                    realm.delete(EnumTypeV2.class);
                    realm.delete(SimpleStringObject.class);
                }
            }
        });
    }

    /**
     * With both flags set the whole database goes; otherwise what the flags name, as in deleteAllPersistedObjects.
     */
    public boolean deleteEntireDB(boolean objects, boolean lookups) {
        if (objects && lookups) {
            return Realm.deleteRealm(config);
        }
        return deleteAllPersistedObjects(objects, lookups);
    }

    public boolean executeEnumInsertIntoDB(final EnumTypeV2 enumObject) {
        return transact(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(enumObject);
            }
        });
    }

    public boolean executeLLConfigInsertIntoDB(final List<SimpleStringObject> objects) {
        return transact(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (SimpleStringObject object : objects) {
                    realm.copyToRealmOrUpdate(object);
                }
            }
        });
    }

    public SimpleStringObject retrieveLLConfigFromDB(String key) {
        Realm realm = Realm.getInstance(config);
        try {
            return realm.where(SimpleStringObject.class).equalTo("key", key).findFirst();
        } finally {
            realm.close();
        }
    }

    public EnumTypeV2 retrieveEnumFieldFromDB(Class<EnumTypeV2> className, String enumNameString) {
        Realm realm = Realm.getInstance(config);
        try {
            return realm.where(className).equalTo("enumNameString", enumNameString).findFirst();
        } finally {
            realm.close();
        }
    }

    private boolean transact(Realm.Transaction transaction) {
        Realm realm = Realm.getInstance(config);
        try {
            realm.executeTransaction(transaction);
            return true;
        } catch (Exception e) {
            AppLog.log("database write failed: " + e);
            return false;
        } finally {
            realm.close();
        }
    }
}
