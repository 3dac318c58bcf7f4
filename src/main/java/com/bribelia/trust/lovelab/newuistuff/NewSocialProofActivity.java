/*
 * Builds its view in code: a title over a list of the four networks, drawn by SocialProofAdapter
 * with the user's linked accounts. onCreate shows the list empty, then GetAuthDataTask fetches the
 * accounts and redraws it. Tapping Facebook or Instagram yields a SocialAccount that link() sends
 * with SocialConnectUpdater under a progress dialog, reloading the list on success. Twitter and
 * Google+ rows react to no tap.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.adapters.SocialProofAdapter;
import com.bribelia.trust.lovelab.fromoldapp.backend.GetAuthDataTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.SocialConnectUpdater;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.CloudRailOAuth;
import com.facebook.AccessToken;

import java.util.ArrayList;
import java.util.List;

/**
 * Social Proof (trust level 0): the social networks, checked when linked to the user's account.
 * Tapping Facebook links the current Facebook sign-in; tapping Instagram signs in to Instagram
 * and links it.
 */
public class NewSocialProofActivity extends AppCompatActivity implements AdapterView.OnItemClickListener {

    /**
     * The order fixes the click positions in onItemClick (0 is Facebook, 3 is Instagram), so
     * reordering breaks the links.
     */
    private static final String[] NETWORKS = {"Facebook", "Twitter", "Google+", "Instagram"};

    private ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView title = new TextView(this);
        title.setText("Social Proof");
        title.setTextSize(20);
        title.setPadding(32, 32, 32, 32);
        layout.addView(title);
        listView = new ListView(this);
        listView.setOnItemClickListener(this);
        layout.addView(listView);
        setContentView(layout);

        // The rows appear at once, unchecked, before the slower account load returns.
        showAccounts(new ArrayList<SocialAccount>());
        loadAccounts();
    }

    private void showAccounts(List<SocialAccount> accounts) {
        listView.setAdapter(new SocialProofAdapter(this, NETWORKS, accounts));
    }

    private void loadAccounts() {
        new GetAuthDataTask(this, null, new TaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                // Harmless when no dialog is up, since ProgressDialogs ignores a dismiss with
                // nothing shown.
                ProgressDialogs.dismissProgressDialog();
                // Any other result leaves the list as it was, with no message.
                if (result instanceof List) {
                    // Unchecked cast: the elements are taken to be SocialAccount, and the adapter
                    // is the one to fail if they are not.
                    showAccounts((List<SocialAccount>) result);
                }
            }
        }).execute();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions 1 and 2 fall through and do nothing.
        if (position == 0) {
            AccessToken token = AccessToken.getCurrentAccessToken();
            // Only a missing token is caught; the token's user id and string are sent as they are.
            if (token == null) {
                AppLog.toast(this, "Please log into Facebook first");
                return;
            }
            SocialAccount account = new SocialAccount();
            account.setNetwork(UserProfile.SocialProvider.FACEBOOK.getName());
            account.setUid(token.getUserId());
            account.setAccessToken(token.getToken());
            link(account);
        } else if (position == 3) {
            // Only the two-argument callback acts. A result that is not a SocialAccount, such as a
            // failed sign-in, is dropped silently.
            CloudRailOAuth.getInstagramOAuthCloudRail(this, new TaskCompleteListenerV2() {
                @Override
                public void onTaskCompleteV2(Object result) {
                }

                @Override
                public void onTaskCompleteV2(Object result, int tag) {
                    if (result instanceof SocialAccount) {
                        link((SocialAccount) result);
                    }
                }
            });
        }
    }

    private void link(SocialAccount account) {
        ProgressDialogs.showProgressDialog(this);
        new SocialConnectUpdater(this, account, new TaskCompleteListener() {
            @Override
            public void onTaskComplete(Object result) {
                ProgressDialogs.dismissProgressDialog();
                // A UserProfile means the link was saved. The list is then fetched again, so the
                // new row shows as checked.
                if (result instanceof UserProfile) {
                    loadAccounts();
                } else {
                    AppLog.toast(NewSocialProofActivity.this, "An error occurred");
                }
            }
        }).execute();
    }
}
