package com.bribelia.trust.lovelab.utilities;

import android.content.Context;

import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

import java.util.UUID;

/**
 * Stand-in for the Instagram sign-in through the CloudRail SDK, which is not served and cannot
 * sign in here: it signs the user in at once, with no network, under a locally made access token
 * (and an Instagram id kept across sign-ins), saves both to the prefs InstagramRepository reads,
 * and reports the account with tag -1.
 */
public class CloudRailOAuth {

    public static void getInstagramOAuthCloudRail(Context context, TaskCompleteListenerV2 listener) {
        SocialAccount account = new SocialAccount();
        account.setNetwork("instagram");
        account.setUid(SharedPrefs.getString("instagram_id", UUID.randomUUID().toString()));
        account.setAccessToken(UUID.randomUUID().toString());
        SharedPrefs.save("instagram_id", account.getUid());
        SharedPrefs.save("instagram_access_token", account.getAccessToken());
        listener.onTaskCompleteV2(account, -1);
    }
}
