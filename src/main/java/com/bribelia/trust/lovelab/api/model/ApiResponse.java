/*
 * Generic reply envelope that pairs a Status with a list of results of type T; ApiService declares
 * the recommendations call as returning it.
 */
package com.bribelia.trust.lovelab.api.model;

import android.support.annotation.Nullable;

import java.util.List;

public class ApiResponse<T> implements ApiStatus {

    private Status status;
    private List<T> results;

    @Nullable
    public List<T> getResults() {
        return results;
    }

    @Override
    public String toString() {
        return "Response{" +
                "status=" + status +
                ", results=" + results +
                '}';
    }
}
