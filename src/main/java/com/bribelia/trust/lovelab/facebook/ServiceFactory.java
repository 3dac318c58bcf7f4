package com.bribelia.trust.lovelab.facebook;

import com.bribelia.trust.lovelab.R;
import com.google.gson.Gson;

/**
 * Clients of the Facebook Graph API; the base URL is the graph_base_url setting.
 */
public class ServiceFactory {

	public static FacebookGraphService getServiceClient() {
		return com.bribelia.trust.lovelab.api.ServiceFactory.create(R.string.graph_base_url, new Gson(), FacebookGraphService.class);
	}

	public static FacebookGraphService getServiceMultipartClientClient() {
		return getServiceClient();
	}
}
