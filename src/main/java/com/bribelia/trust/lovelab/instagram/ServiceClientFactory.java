package com.bribelia.trust.lovelab.instagram;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.api.ServiceFactory;
import com.google.gson.Gson;

/**
 * Client of the Instagram API; its base URL is the instagram_base_url setting.
 */
public class ServiceClientFactory {

    public static InstagramService getServiceClient() {
        return ServiceFactory.create(R.string.instagram_base_url, new Gson(), InstagramService.class);
    }
}
