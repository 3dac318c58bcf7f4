/*
 * A manual test bench screen with 24 buttons. The first seven start Facebook Graph calls through
 * FacebookManager or FacebookApi, and the 24th toggles a repeating SVG animation. The other
 * buttons reach the default case and do nothing. Results come back asynchronously through the
 * TaskCompleteListenerV2 methods and the on*Loaded callbacks, which log through AppLog and
 * sometimes write to statusText. The login flow needs the trackers and CallbackManager built in
 * onCreate, plus onActivityResult to forward activity results to that manager. The animation chain
 * shares the stopSVG flag between the click handler, the timer tasks and onDestroy.
 */
package com.bribelia.trust.lovelab.misc;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.multidex.MultiDex;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.AccessTokenTracker;
import com.facebook.CallbackManager;
import com.facebook.ProfileTracker;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.facebook.FacebookApi;
import com.bribelia.trust.lovelab.facebook.FacebookManager;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.Quiz;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.entity.ChatRoomUser;
import com.bribelia.trust.lovelab.entity.LoginCredential;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.Message2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * One onClick serves every button by switching on the view id, and the listener interface lets
 * FacebookManager report completion back to this activity.
 */
public class TestActivity extends Activity implements View.OnClickListener, TaskCompleteListenerV2
{
    private Button loginButton;
    private Button logoutButton;
    private Button createUserButton;
    private Button getUserDetailsButton;
    private Button updateUserButton;
    private Button deleteUserButton;
    private Button forgotPasswordButton;
    private Button getUserByIdButton;
    private Button getUserFriendsButton;
    private Button getUserEmailButton;
    private Button addUserEmailButton;
    private Button getFriendFavoritesButton;
    private Button getUserContactsButton;
    private Button getUsersButton;
    private Button addFavoriteButton;
    private Button addFriendButton;
    private Button addButton;
    private Button addNoteButton;
    private Button linkToCardButton;
    private Button getMerchantByIdButton;
    private Button searchMerchantsButton;
    private Button addCreditCardButton;
    private Button addPhotosButton;
    private Button deletePhotosButton;
    private AnimatedSvgView animated_svg_view;
    private Timer timer;
    /**
     * True means no further replay gets scheduled. It starts true, so nothing loops until the
     * button with id test2_animate_24 clears it.
     */
    private boolean stopSVG = true;
    private static String email;
    private static String password;
    private TextView statusText;
    private static String number;
    /**
     * All three Facebook helpers are built once in onCreate and shared by every FacebookManager
     * that a login click creates.
     */
    private ProfileTracker profileTracker;
    private AccessTokenTracker accessTokenTracker;
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // This runs before super.onCreate so that classes from the secondary dex files can be
        // loaded by the code that follows.
        MultiDex.install(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.test2);

        // Every id must exist in layout test2, or findViewById returns null and the
        // setOnClickListener calls below throw.
        animated_svg_view = (AnimatedSvgView) findViewById(R.id.animated_svg_view);
        statusText = (TextView) findViewById(R.id.test2_animate_tv);
        statusText.setText("Click on a button, text will update here");
        loginButton = (Button) findViewById(R.id.test2_animate_1);
        logoutButton = (Button) findViewById(R.id.test2_animate_2);
        createUserButton = (Button) findViewById(R.id.test2_animate_3);
        getUserDetailsButton = (Button) findViewById(R.id.test2_animate_4);
        updateUserButton = (Button) findViewById(R.id.test2_animate_5);
        deleteUserButton = (Button) findViewById(R.id.test2_animate_6);
        forgotPasswordButton = (Button) findViewById(R.id.test2_animate_7);
        // Ids 8 to 10 go to addPhotos, deletePhotos and getUserById, out of field order. onClick
        // dispatches on the id, so the id alone decides what a button does.
        addPhotosButton = (Button) findViewById(R.id.test2_animate_8);
        deletePhotosButton = (Button) findViewById(R.id.test2_animate_9);
        getUserByIdButton = (Button) findViewById(R.id.test2_animate_10);
        getUserFriendsButton = (Button) findViewById(R.id.test2_animate_11);
        getUserEmailButton = (Button) findViewById(R.id.test2_animate_12);
        addUserEmailButton = (Button) findViewById(R.id.test2_animate_13);
        getFriendFavoritesButton = (Button) findViewById(R.id.test2_animate_14);
        getUserContactsButton = (Button) findViewById(R.id.test2_animate_15);
        getUsersButton = (Button) findViewById(R.id.test2_animate_16);
        addFavoriteButton = (Button) findViewById(R.id.test2_animate_17);
        addFriendButton = (Button) findViewById(R.id.test2_animate_18);
        addButton = (Button) findViewById(R.id.test2_animate_19);
        addNoteButton = (Button) findViewById(R.id.test2_animate_20);
        linkToCardButton = (Button) findViewById(R.id.test2_animate_21);
        getMerchantByIdButton = (Button) findViewById(R.id.test2_animate_22);
        searchMerchantsButton = (Button) findViewById(R.id.test2_animate_23);
        addCreditCardButton = (Button) findViewById(R.id.test2_animate_24);

        loginButton.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
        createUserButton.setOnClickListener(this);
        getUserDetailsButton.setOnClickListener(this);
        updateUserButton.setOnClickListener(this);
        deleteUserButton.setOnClickListener(this);
        forgotPasswordButton.setOnClickListener(this);
        addPhotosButton.setOnClickListener(this);
        deletePhotosButton.setOnClickListener(this);
        getUserByIdButton.setOnClickListener(this);
        getUserFriendsButton.setOnClickListener(this);
        getUserEmailButton.setOnClickListener(this);
        addUserEmailButton.setOnClickListener(this);
        getFriendFavoritesButton.setOnClickListener(this);
        getUserContactsButton.setOnClickListener(this);
        getUsersButton.setOnClickListener(this);
        addFavoriteButton.setOnClickListener(this);
        addFriendButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        addNoteButton.setOnClickListener(this);
        linkToCardButton.setOnClickListener(this);
        getMerchantByIdButton.setOnClickListener(this);
        searchMerchantsButton.setOnClickListener(this);
        addCreditCardButton.setOnClickListener(this);

        // Text size 10 is in scaled pixels. Buttons 2 to 7 replace these labels on their first
        // click with the name of the call they actually make.
        addCreditCardButton.setText("addCreditCard");
        addCreditCardButton.setTextSize(10);

        searchMerchantsButton.setText("searchMerchants");
        searchMerchantsButton.setTextSize(10);

        getMerchantByIdButton.setText("getMerchantById");
        getMerchantByIdButton.setTextSize(10);

        linkToCardButton.setText("linkToCard");
        linkToCardButton.setTextSize(10);

        addNoteButton.setText("addNote");
        addNoteButton.setTextSize(10);

        addButton.setText("add");
        addButton.setTextSize(10);

        addFriendButton.setText("addFriend");
        addFriendButton.setTextSize(10);

        addFavoriteButton.setText("addFavorite");
        addFavoriteButton.setTextSize(10);

        getUsersButton.setText("getUsers");
        getUsersButton.setTextSize(10);

        getUserContactsButton.setText("getUserContacts");
        getUserContactsButton.setTextSize(10);

        getFriendFavoritesButton.setText("getFriendFavorites");
        getFriendFavoritesButton.setTextSize(10);

        addUserEmailButton.setText("addUserEmail");
        addUserEmailButton.setTextSize(10);

        getUserEmailButton.setText("getUserEmail");
        getUserEmailButton.setTextSize(10);

        getUserFriendsButton.setText("getUserFriends");
        getUserFriendsButton.setTextSize(10);

        getUserByIdButton.setText("getUserById");
        getUserByIdButton.setTextSize(10);

        deletePhotosButton.setText("deletePhotos");
        deletePhotosButton.setTextSize(10);

        addPhotosButton.setText("addPhotos");
        addPhotosButton.setTextSize(10);

        forgotPasswordButton.setText("forgotPassword");
        forgotPasswordButton.setTextSize(10);

        deleteUserButton.setText("deleteUser");
        deleteUserButton.setTextSize(10);

        updateUserButton.setText("updateUser");
        updateUserButton.setTextSize(10);

        getUserDetailsButton.setText("getUserDetails");
        getUserDetailsButton.setTextSize(10);

        createUserButton.setText("createUser");
        createUserButton.setTextSize(10);

        logoutButton.setText("logout");
        logoutButton.setTextSize(10);

        loginButton.setText("login");
        loginButton.setTextSize(10);

        // The login result reaches onTaskCompleteV2 through the token tracker (tag 1077), once
        // onActivityResult has handed it to this CallbackManager.
        profileTracker = FacebookManager.buildProfileTracker();
        accessTokenTracker = FacebookManager.buildAccessTokenTracker(this);
        callbackManager = FacebookManager.buildCallbackManager();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code is forwarded, after the superclass handling, so the login screen
        // opened by the login button can return its result to the shared CallbackManager.
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Each call starts the drawing and schedules at most one follow-up task. The replays therefore
     * form a chain of one-shot tasks on a single Timer thread, not a fixed-rate schedule.
     */
    private void startSVGAnimation()
    {
        // The status text stays invisible after the chain stops, because later setText calls do
        // not change visibility.
        statusText.setVisibility(View.INVISIBLE);
        animated_svg_view.start();
        // The Timer and its background thread are created on the first call and reused for every
        // later cycle.
        if (timer == null)
            timer = new Timer();
        // Replays the animation every 2.1 seconds until stopSVG is set
        if (!stopSVG)
            timer.schedule(new TimerTask()
            {
                @Override
                public void run()
                {
                    // reset() before start() makes each cycle redraw from the beginning, on the
                    // UI thread as both change views. Setting stopSVG does not cancel a task that
                    // is already pending, so one more replay can still run within 2.1 seconds
                    // after stopping.
                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            animated_svg_view.reset();
                            startSVGAnimation();
                        }
                    });
                }
            }, 2100);
    }

    @Override
    protected void onDestroy()
    {
        // Ends the replay chain, as the animation button does, so it does not outlive the bench.
        stopSVG = true;
        super.onDestroy();
    }

    public void onBooleanLoaded(Boolean result, Integer flag, Integer event)
    {
        String status = "Boolean Loaded: " + result;
        AppLog.log(status);
        statusText.setText(status);
    }

    @Override
    public void onClick(View v)
    {
        try
        {
            UserProfile user = new UserProfile();
            user.setEmail("test.user@mail.example");
            user.setPassword("Password1");
            user.setPhone("2015550123");

            // Only ids 1 to 7 and 24 have cases. A click on any other registered button falls
            // through to default with no effect.
            switch (v.getId())
            {
                case R.id.test2_animate_1:
                    loginButton.setText("login");
                    // A new FacebookManager is created per click but gets the shared trackers. The
                    // login result arrives later through the token tracker, not as a return value
                    // here.
                    new FacebookManager(this, this, this, profileTracker, accessTokenTracker, callbackManager).startGraphRequest(FacebookManager.GraphRequestType.LOGIN);
                    break;
                case R.id.test2_animate_2:
                    // From this click on, the button shows the name of the Graph call it runs, not
                    // its original label.
                    logoutButton.setText("getOneAlbum");
                    FacebookApi.getOneAlbum(this, "10100099368815924");
                    break;
                case R.id.test2_animate_3:
                    createUserButton.setText("get album cover");
                    FacebookApi.getAlbumCover(this, "10101539155327214");
                    break;
                case R.id.test2_animate_4:
                    getUserDetailsButton.setText("getAllUserPhotoAlbums");
                    FacebookApi.getAllUserPhotoAlbums(this);
                    break;
                case R.id.test2_animate_5:
                    updateUserButton.setText("getUserDetails");
                    FacebookApi.getUserDetails(this, "100000000000001");
                    break;
                case R.id.test2_animate_6:
                    deleteUserButton.setText("getAllUserPhotos");
                    FacebookApi.getAllUserPhotos(this);
                    break;
                case R.id.test2_animate_7:
                    forgotPasswordButton.setText("getOnePhoto");
                    FacebookApi.getOnePhoto(this, "10101539155327214");
                    break;
                // The first click clears the flag and starts the chain. A second click only sets
                // the flag, so the chain ends after any replay that is already pending.
                case R.id.test2_animate_24:
                    if (stopSVG)
                    {
                        stopSVG = false;
                        startSVGAnimation();
                    }
                    else
                    {
                        stopSVG = true;
                    }
                    break;
                default:
                    break;
            }

        }
        catch (ApiErrorException e)
        {
            // API errors raised while starting a call are only logged, so the status text keeps
            // its previous value.
            AppLog.log("Error: " + e.getErr());
        }
    }

    /**
     * Asynchronous errors do reach the screen, unlike exceptions caught in onClick or passed to
     * onExceptionThrown.
     */
    public void onErrorLoaded(String err)
    {
        String status = "ERROR: " + err;
        AppLog.log(status);
        statusText.setText(status);
    }

    /**
     * The flag is ignored, and nothing is shown on screen.
     */
    public void onExceptionThrown(ApiErrorException err, Integer flag)
    {
        AppLog.log ( err.getErr() );
    }

    public void onObjectListLoaded(List result, Integer flag, Integer event)
    {
        // The list must be non-null, because size() is read before the switch. Flags other than
        // 327 and 333 stop after this line.
        AppLog.log ( "onObjectListLoaded: Size = " + result.size() );
        switch (flag)
        {
            case 327:
                // The raw list is assigned without a check, so a wrong element type only fails
                // when an element is used as a Photo. Here only size() is read.
                List<Photo> photos = result;
                if (photos != null)
                    AppLog.log("Pojo list size = " + photos.size());
                break;
            case 333:
                // The braces after this declaration form a plain block inside the case. The loop's
                // implicit cast to UserProfile throws ClassCastException if the flag does not
                // match the element type.
                List<UserProfile> users = result;
            {
                for (UserProfile user: users)
                    AppLog.log ( "First name = " + user.getFirstName() );
                break;
            }
        }
    }

    /**
     * The flag selects the concrete type of the response. A mismatch between flag and type throws
     * ClassCastException at the cast.
     */
    public void onObjectLoaded(BaseResponse response, Integer flag, Integer event)
    {
        AppLog.log ( "onObjectLoaded" );
        // Switching on the Integer unboxes it, so a null flag throws NullPointerException before
        // any case. Unknown flags only produce the log line above.
        switch ( flag )
        {
            case 306:
                ChatRoomUser u = (ChatRoomUser) response;
                AppLog.log("id = " + u.getId());
                break;
            case 317:
                LoginCredential loginCredential = (LoginCredential) response;
                AppLog.log("Login Auth Key = " + loginCredential.getAuthorizeKey());
                break;
            case 320:
                Message2 message2 = (Message2) response;
                break;
            case 327:
                // A null response with flag 327 throws here, while case 333 checks for null first.
                AppLog.log("Photo = " + ((Photo)response).getUrl());
                break;
            case 329:
                Quiz quiz = (Quiz) response;
                AppLog.log("Number of Qs = " + quiz.getNumQuestions());
                break;

            case 333:
                UserProfile u2 = (UserProfile) response;
                if (u2 != null)
                    AppLog.log("First name = " + u2.getFirstName());
                break;
        }
    }

    /**
     * The result is written to the status text even while the animation keeps that view hidden.
     */
    public void onStringLoaded(String result, Integer flag, Integer event)
    {
        String status = "onStringLoaded : " + result;
        AppLog.log(status);
        statusText.setText(status);
    }

    /**
     * Both overloads write the same log line. The result object is not inspected, so success and
     * failure cannot be told apart in the log.
     */
    @Override
    public void onTaskCompleteV2(Object result)
    {
        AppLog.log("END FB CALL");
    }

    /**
     * The completion code is ignored here, and the message matches the single-argument overload.
     */
    @Override
    public void onTaskCompleteV2(Object result, int completionCallback)
    {
        AppLog.log("END FB CALL");
    }
}
