/*
 * Holds one option record deserialized with Gson (id, code, enumNameString, name, order, active
 * flag) and a nested enum of attribute keys. The static converters copy records to and from
 * EnumTypeV2, one at a time or as a list. In each direction, string fields are copied only when
 * non-null and non-empty, _id and order are always copied, and active is never copied. Within this
 * file, getters, setters and toString only read or write the fields.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class EnumType extends BaseResponse implements Serializable {

    /**
     * Serial Version UID
     */
    private static final long serialVersionUID = -6309547507911241852L;

    // Enums
    /**
     * Enum of attribute keys, each with its string option
     */
    public enum Attribute {

        /**
         * Each constant carries the key string that getName returns, and the string need not match
         * the constant's name, e.g. NUMBEROFCHILDREN carries "NbrOfChildren".
         */
        YEARLYINCOME("YearlyIncome"), RELIGION("Religion"), NUMBEROFCHILDREN("NbrOfChildren"), GENDER("Gender"), MARITALSTATUS("MaritalStatus"), PHYSICALSTATUS("PhysicalStatus"), VISIBILITYSTATUS("VisibilityStatus"), EDUCATIONLEVEL("EducationLevel"), ETHNICITY("Ethnicity"), WANTCHILDREN(
                "WantChildren"), HASCHILDREN("HasChildren"), WITHCHILDREN("WithChildren"), SMOKINGHABIT("SmokingHabit"), EATINGHABIT("EatingHabit"), DRUGHABIT("DrugHabit"), DRINKINGHABIT("DrinkingHabit"), CANNABISHABBIT("CannabisHabit"), BODYTYPE("BodyType"), LIVINGSTATUS(
                "LivingStatus"), EYECOLOR("EyeColor"), HAIRCOLOR("HairColor"), HAIRLENGTH("HairLength"), HAIRTYPE("HairType"), EMPLOYEDTYPE("EmployedType"), FAMILYTYPE("FamilyType"), FAMILYSTATUSTYPE("FamilyStatusType"), FAMILYVAULETYPE("FamilyValueType"), EXERCISEFREQUENCY(
                "ExerciseFrequency"), STATE("State"), INVITEDSTATUSTYPE("InvitedStatusType"), TRUSTLEVELTYPE("TrustLevelType"), MESSAGETYPE("MessageType"), EVENTTYPE("EventType"),;

        public String stringOption;

        private Attribute(String stringOption) {
            this.stringOption = stringOption;
        }

        /**
         * Returns stringOption rather than the built-in name(), so NUMBEROFCHILDREN yields
         * "NbrOfChildren", not "NUMBEROFCHILDREN".
         */
        public String getName() {
            return stringOption;
        }
    }

    /**
     * The "_id" key maps to this primitive, so a record without it reads as 0.
     */
    @SerializedName("_id")
    private int _id;

    @SerializedName("code")
    private String code;

    @SerializedName("enumNameString")
    private String enumNameString;

    @SerializedName("name")
    private String name;

    /**
     * Neither converter copies this flag, so every converted EnumType keeps false.
     */
    @SerializedName("active")
    private boolean active;

    @SerializedName("order")
    private int order;

    /**
     * A null bean gives null. A null or empty string on the source leaves the matching field null,
     * e.g. name "" stays null. This check also keeps null away from setName.
     */
    public static EnumType convertEnumTypeFromV2(EnumTypeV2 bean) {
        EnumType obj = null;

        if (bean == null) {
            return obj;
        }

        obj = new EnumType();

        String enumNameString = bean.getEnumNameString();
        if (!StringUtils.isNullOrEmpty(enumNameString)) {
            obj.setEnumNameString(enumNameString);
        }

        String name = bean.getName();
        if (!StringUtils.isNullOrEmpty(name)) {
            obj.setName(name);
        }

        String code = bean.getCode();
        if (!StringUtils.isNullOrEmpty(code)) {
            obj.setCode(code);
        }

        obj.set_id(bean.get_id());
        obj.setOrder(bean.getOrder());

        return obj;
    }

    /**
     * A null list gives null and an empty list gives an empty list. Order is kept, and a null
     * element becomes a null entry because the single converter returns null for it.
     */
    public static List<EnumType> convertEnumTypeFromV2(List<EnumTypeV2> beans) {
        List<EnumType> objs = null;

        if (beans == null) {
            return objs;
        }

        objs = new ArrayList<EnumType>();

        for (EnumTypeV2 bean : beans) {
            objs.add(convertEnumTypeFromV2(bean));
        }

        return objs;
    }

    /**
     * Mirrors the V2-to-EnumType converter: null gives null, empty or null strings are skipped,
     * and _id and order are always copied.
     */
    public static EnumTypeV2 convertEnumTypeToV2(EnumType bean) {
        EnumTypeV2 obj = null;

        if (bean == null) {
            return obj;
        }

        obj = new EnumTypeV2();

        String enumNameString = bean.getEnumNameString();
        if (!StringUtils.isNullOrEmpty(enumNameString)) {
            obj.setEnumNameString(enumNameString);
        }

        String name = bean.getName();
        if (!StringUtils.isNullOrEmpty(name)) {
            obj.setName(name);
        }

        String code = bean.getCode();
        if (!StringUtils.isNullOrEmpty(code)) {
            obj.setCode(code);
        }

        obj.set_id(bean.get_id());
        obj.setOrder(bean.getOrder());

        return obj;
    }

    /**
     * Same rules as the list converter above: null maps to null, and each element, including a
     * null one, maps in place.
     */
    public static List<EnumTypeV2> convertEnumTypeToV2(List<EnumType> beans) {
        List<EnumTypeV2> objs = null;

        if (beans == null) {
            return objs;
        }

        objs = new ArrayList<EnumTypeV2>();

        for (EnumType bean : beans) {
            objs.add(convertEnumTypeToV2(bean));
        }

        return objs;
    }

    /**
     * @return the code
     */
    public String getCode() {
        return code;
    }

    /**
     * @return the enumNameString
     */
    public String getEnumNameString() {
        return enumNameString;
    }

    /**
     * @return the name
     */
    public String getName() {
        return name;
    }

    /**
     * @return the order
     */
    public int getOrder() {
        return order;
    }

    /**
     * @return the _id
     */
    public int get_id() {
        return _id;
    }

    /**
     * @return the active
     */
    public boolean isActive() {
        return active;
    }

    /**
     * @param active the active to set
     */
    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code) {
        this.code = code;
    }

    /**
     * @param enumNameString the enumNameString to set
     */
    public void setEnumNameString(String enumNameString) {
        this.enumNameString = enumNameString;
    }

    /**
     * @param name the name to set
     */
    public void setName(String name) {
        // Prints to standard output, with no newline, whether the name contains any whitespace. It
        // then stores the name. A null argument throws NullPointerException at matches before
        // anything is stored.
        System.out.print("check space " + name.matches("(?s).*\\s.*"));
        this.name = name;
    }

    /**
     * @param order the order to set
     */
    public void setOrder(int order) {
        this.order = order;
    }

    /**
     * @param _id the _id to set
     */
    public void set_id(int _id) {
        this._id = _id;
    }

    @Override
    public String toString() {
        // The output leaves out enumNameString.
        return "EnumType [_id:" + _id + ", active:" + active + ", order:" + order + ", name:" + name + ", code:" + code + "]";
    }
}
