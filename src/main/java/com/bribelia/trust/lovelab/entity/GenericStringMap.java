/*
 * Gson bean wrapping a two-level string map under the key "genericStringMap", along with the
 * inherited error and status fields.
 */
package com.bribelia.trust.lovelab.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class GenericStringMap extends BaseResponse {

    /**
     * Outer keys map to inner key-to-value string maps, and the field stays null when the key is
     * absent.
     */
    @SerializedName("genericStringMap")
    private Map<String, Map<String, String>> genericStringMap;

    /**
     * @return the genericStringMap
     */
    public Map<String, Map<String, String>> getGenericStringMap() {
        return genericStringMap;
    }

    /**
     * @param genericStringMap the genericStringMap to set
     */
    public void setGenericStringMap(Map<String, Map<String, String>> genericStringMap) {
        this.genericStringMap = genericStringMap;
    }

}
