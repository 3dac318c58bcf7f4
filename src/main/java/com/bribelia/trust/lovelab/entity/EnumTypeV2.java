/*
 * Describes one coded lookup value that is both a Realm database row and a Gson-parsed JSON
 * object, and it is Serializable so it can also be passed as a whole object. Realm keys rows by
 * enumNameString, so two objects with the same enumNameString cannot exist as separate rows.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.Serializable;

@RealmClass
public class EnumTypeV2 extends RealmObject implements Serializable {

    @SerializedName("active")
    private boolean active;
    @SerializedName("name")
    private String name;
    @SerializedName("code")
    private String code;
    @SerializedName("_id")
    private int _id;
    @PrimaryKey
    @SerializedName("enumNameString")
    private String enumNameString;
    @SerializedName("order")
    private int order;

    private static final long serialVersionUID = -6309547507911241852L;

    public EnumTypeV2() {

    }

    public String getCode() {
        return code;
    }

    public String getEnumNameString() {
        return enumNameString;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public int get_id() {
        return _id;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setEnumNameString(String enumNameString) {
        this.enumNameString = enumNameString;
    }

    /**
     * Prints to standard output whether the name holds any whitespace, with (?s) letting the dot
     * match line breaks too; a null name throws NullPointerException before the field is set.
     */
    public void setName(String name) {
        System.out.print("check space " + name.matches("(?s).*\\s.*"));
        this.name = name;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public void set_id(int _id) {
        this._id = _id;
    }
}
