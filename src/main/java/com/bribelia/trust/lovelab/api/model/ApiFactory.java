package com.bribelia.trust.lovelab.api.model;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ServiceFactory;
import com.bribelia.trust.lovelab.api2.ApiService;
import com.google.gson.Gson;

/**
 * Client of the match API; its base URL is the match_api_base_url setting.
 */
public class ApiFactory {

    public static ApiService create() {
        return ServiceFactory.create(R.string.match_api_base_url, new Gson(), ApiService.class);
    }
}
