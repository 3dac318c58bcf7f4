package com.bribelia.trust.lovelab.fromoldapp.backend;

import android.content.Context;

import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.UserProfilePrefs;

/**
 * The background check started from TrustLevelDialog: the criminal report of CriminalReportTask.
 */
public class BackgroundCheckTask extends CriminalReportTask {

    public BackgroundCheckTask(Context mContext, UserProfilePrefs mShared, TaskCompleteListener listener) {
        super(mContext, mShared, listener);
    }
}
