/*
 * Stores one string value under a string key as a Realm row. Because key is the primary key, it
 * identifies the row and no two rows can share it.
 */
package com.bribelia.trust.lovelab.entity;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

@RealmClass
public class SimpleStringObject extends RealmObject {
    @PrimaryKey
    private String key;

    private String value;

    public SimpleStringObject() {

    }

    public String getKey() {
        return this.key;
    }

    public String getValue() {
        return this.value;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
