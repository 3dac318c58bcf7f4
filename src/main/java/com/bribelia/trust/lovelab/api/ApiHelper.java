package com.bribelia.trust.lovelab.api;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;

import java.util.Map;

/**
 * Admin config for the Cloudinary clients: ApiCalls' section, with the upload host taken from the
 * cloudinary_upload_prefix setting.
 */
public class ApiHelper {

    public static Map<String, String> getAdminConfigSynchronous(String sectionName) {
        Map<String, String> config = ApiCalls.getAdminConfigSynchronous(sectionName);
        if (config != null && "cloudinery".equalsIgnoreCase(sectionName)) {
            config.put("upload_prefix", MyApplication.getAppContext().getString(R.string.cloudinary_upload_prefix));
        }
        return config;
    }
}
