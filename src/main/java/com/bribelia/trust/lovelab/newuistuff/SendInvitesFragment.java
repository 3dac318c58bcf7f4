/*
 * Shows the device's phone and email contacts in two lists switched by tabs, lets the user tick
 * contacts, and sends invitations to the ticked numbers and addresses. onCreateView binds the
 * views, builds the adapters and tabs, then starts a ContactsLoaderTask; its results come back
 * through onTaskCompleteV2 and replace allPhoneList or allEmailList via
 * updatePhoneList/updateEmailList. Row taps arrive in individualClicked and toggle membership in
 * phoneSelectedList/emailSelectedList, and every change runs checkForProceeding to refresh the
 * send button and the floating counter. Typing in the search box reloads both lists after a pause
 * measured with a Timer. The send button turns the selections into string arrays for
 * SendInviteTask and clears them and reloads when the task succeeds.
 */
package com.bribelia.trust.lovelab.newuistuff;

import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.VisibleForTesting;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.github.clans.fab.FloatingActionButton;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.ContactsAdapter;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.DialogFinishedListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.ApiErrorException;
import com.bribelia.trust.lovelab.datapersist.DataType;
import com.bribelia.trust.lovelab.datapersist.PersistenceHelper;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.fromoldapp.LandingPage;
import com.bribelia.trust.lovelab.fromoldapp.MyApplication;
import com.bribelia.trust.lovelab.fromoldapp.backend.SendInviteTask;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.ProgressDialogs;
import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.TrustLevelDialog;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AccessibilityUtils;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.ContactPermissions;
import com.bribelia.trust.lovelab.utilities.ContactsHelper;
import com.bribelia.trust.lovelab.utilities.ContactsHelper.Contact;
import com.bribelia.trust.lovelab.utilities.ContactsHelper.ContactKind;
import com.bribelia.trust.lovelab.utilities.ContactsHelper.ContactsLoaderTask;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.SendInvitesDialog;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as its own listener for tab changes, search text, clicks, the keyboard action key, adapter
 * row taps, the select/deselect dialog and the async loaders, so all callbacks land in this one
 * object and share its fields.
 */
public class SendInvitesFragment extends Fragment implements TabLayout.OnTabSelectedListener,
        TextWatcher, View.OnClickListener, TextView.OnEditorActionListener, IndividualClickListener
        , DialogFinishedListener, TaskCompleteListenerV2 {

    /**
     * Bundle keys written by newInstance and read back in onCreate into mParam1 and mParam2.
     */
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    // Analytics
    private static final String SCREEN_NAME_GUEST = "InviteToVerify_GUEST";
    /**
     * Screen name sent by makeAnalyticsHit when the user is not in guest mode.
     */
    private static final String SCREEN_NAME = "InviteToVerify";

    /**
     * Read in init from shared preferences, defaulting to true when the key is absent; when true,
     * the expired-login branch in both result callbacks is skipped and the guest analytics name is
     * used.
     */
    private boolean isGuestMode;
    /**
     * Replaced by a new SendInvitesDialog on every tap of the floating button.
     */
    private SendInvitesDialog dialog;

    /**
     * Tells setWhichActive which recycler view to show and which wording to use in the no-results
     * panel.
     */
    private enum ContactType {
        EMAIL,
        PHONE
    }

    /**
     * Title and message for the dialog that createFirstTimePopup shows once.
     */
    private static final String FIRST_TIME_TITLE_TEXT = "First Time Here?";
    private static final String FIRST_TIME_MESSAGE_TEXT = "Send anonymous requests to get verified " +
            "by Heartwise. To be notified when someone has verified themselves be sure you are " +
            "logged in when you initiate your request.";

    /**
     * Only one of the two recycler views is visible at a time; setWhichActive sets one VISIBLE and
     * the other INVISIBLE.
     */
    private RecyclerView send_invites_recycler_view_phone;
    private RecyclerView send_invites_recycler_view_email;
    /**
     * Each adapter is created in setupRecyclerviews with this fragment as its click listener, and
     * receives whole lists via setContacts or single rows via updateOneContact.
     */
    private ContactsAdapter phoneContactsAdapter;
    private ContactsAdapter emailContactsAdapter;

    private TextView send_invites_no_results_textview1;
    private TextView send_invites_no_results_textview2;
    private RelativeLayout send_invites_main_layout;
    /**
     * Panel explaining an empty result; setWhichActive shows it only after a load has produced an
     * empty list for the active tab.
     */
    private RelativeLayout send_invite_no_results;
    private EditText send_invites_search_view;
    private ImageView send_invites_cancel;
    private Button send_invites_proceed_button;

    private FloatingActionButton send_invites_fab;
    private RelativeLayout send_invites_fab_layout;
    private TextView send_invites_fab_text;
    /**
     * Records whether the floating counter has already played its zoom-in animation, so updateFAB
     * plays it once per appearance instead of on every selection change.
     */
    private boolean isFABShowing = false;

    /**
     * Delay in milliseconds between the last keystroke and the search being run.
     */
    private static final int MIN_SEARCH_TYPING_GAP = 500;
    /**
     * Replaced on every keystroke in onTextChanged, because a cancelled Timer cannot schedule
     * again; cancelled in onDestroyView so a pending search does not run after the view is gone.
     */
    private Timer timer;
    /**
     * Query last handed to the loader; null means an unfiltered load.
     */
    private String querySent;
    /**
     * Trimmed search text, also quoted in the no-results message.
     */
    private String globalSearchString;

    private TabLayout send_invites_tab_layout;
    /**
     * The views below are looked up in setupUI, but only the TabLayout above gets listeners in
     * this class.
     */
    private View two_tab_layout;
    private LinearLayout two_tab_layout_linear_layout;
    private LinearLayout two_tab_layout_linear_layout_tabs;
    private TextView two_tab_layout_left_tv;
    private TextView two_tab_layout_right_tv;
    private View two_tab_layout_left_selector;
    private View two_tab_layout_right_selector;

    private Paint paint;
    /**
     * Defaults to PHONE in init and is reapplied by setWhichActive after every list update, so
     * visibility follows the tab the user last chose.
     */
    private ContactType whichActive;
    /**
     * Set by updateEmailList and updatePhoneList; both stay false until the first load returns,
     * which keeps the no-results panel hidden while the initial lists are still empty.
     */
    private boolean emailListEmpty = false;
    private boolean phoneListEmpty = false;
    private boolean userHasNoContacts;
    private boolean isSelectAllChosen = false;
    /**
     * Lets onTextChanged reload the full list only on the first change to empty text after a query
     * was typed, not on every empty change.
     */
    private boolean userTypedAQuery;

    /**
     * Data containers
     */
    private List<Contact> phoneSelectedList;
    /**
     * Contacts the user has ticked in each tab. Entries are matched by id through
     * ContactsHelper.isObjectInListPos, and their sizes drive the send button, the floating
     * counter and the dialog totals.
     */
    private List<Contact> emailSelectedList;
    /**
     * Lists currently shown in each tab, possibly with header rows (isHeader) mixed in;
     * update*List replaces them, and the select/deselect and count methods walk them.
     */
    private List<Contact> allPhoneList;
    private List<Contact> allEmailList;
    /**
     * Sum of both selection list sizes, recomputed in updateFAB.
     */
    private int totalNumOfPeopleChosen;

    /**
     * Constants
     */
    private static final int MAX_NUMBER_SEARCH_RESULTS = 100;



    private String mParam1;
    private String mParam2;
    /**
     * Inflated in onCreateView; setupUI looks up every view inside it.
     */
    private View rootView;



    public SendInvitesFragment() {
        // Required empty public constructor
    }


    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment SendInvitesFragment.
     */
    public static SendInvitesFragment newInstance(String param1, String param2) {
        SendInvitesFragment fragment = new SendInvitesFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are optional; without them both params stay null.
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }

        // Runs before onCreateView, so the lists, whichActive and the guest flag exist before
        // setupRecyclerviews and setWhichActive read them.
        init();
    }

    private void init() {
        // Selection lists are only created when null, so existing selections are kept.
        initSelectedLists();

        allPhoneList = new ArrayList<>();
        allEmailList = new ArrayList<>();
        globalSearchString = "";
        userTypedAQuery = false;
        userHasNoContacts = false;
        whichActive = ContactType.PHONE;
        isGuestMode = SharedPrefs.getBoolean("is_guest_mode", true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflated without attaching, because the fragment manager attaches the returned view
        // itself.
        rootView = inflater.inflate(R.layout.new_send_invites_fragment, container, false);

        // Check for permissions
        if (!checkForContactPermissions()) {
            ((MainActivity)getActivity()).onDrawerItemClicked(6);
        } else {
            // Order matters: setupUI must bind the views before the adapters, tabs and
            // setWhichActive touch them. The spinner stays up until onTaskCompleteV2 dismisses it.
            // setWhichActive runs while the lists are still empty, which only sets the initial tab
            // visibility because the empty flags are still false. This branch runs only when
            // contact permission is granted; otherwise the activity is asked to switch drawer item
            // and none of these views are bound.
            spinProgressBar(true);
            setupUI();
            setupRecyclerviews();
            setupTabs();
            setupListView();
            buildContactLists();
            setWhichActive(whichActive);
            makeAnalyticsHit();
        }

        return rootView;

    }

    /**
     * Call back from AsyncTask -- v1
     */
    @Override
    public void onTaskCompleteV2(Object result) {
        // Results delivered through this single-argument overload are ignored; the lists are only
        // updated through the overload that carries a result code.
        return;
    }

    /**
     * V2 call back from Async Task
     * @param result
     * @param resultCode
     */
    @Override
    public void onTaskCompleteV2(Object result, int resultCode) {
        // The spinner is dismissed on every callback, including a null result, which leaves both
        // lists as they were.
        spinProgressBar(false);
        if (result != null) {
            if (result != null && !isGuestMode) {
                // For a signed-in user, an ApiErrorException carrying this status code wipes the
                // stored preferences, shows the login_expired text and starts LandingPage, then
                // stops before any list is touched.
                if (result != null && result instanceof ApiErrorException
                        && ((ApiErrorException) result).getStatusCode() == 666) {
                    PersistenceHelper.deleteAllPrefsData(true);
                    Intent intent = new Intent((MainActivity) getActivity(), LandingPage.class);
                    // The flags clear the existing task, so the back button cannot return to this
                    // screen after the wipe.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    AppLog.toast((MainActivity) getActivity(), MyApplication.getAppContext().
                            getString(R.string.login_expired));
                    ((MainActivity) getActivity()).startActivity(intent);
                    return;
                }
            }

            // The result code says which kind of list the loader produced; each list is passed
            // together with the matching selection list through
            // ContactsHelper.checkAndSetSelected, and the returned list is what gets shown.
            if (resultCode == 1035) {
                // Email
                List<Contact> emailList = (List<Contact>)result;

                updateEmailList(ContactsHelper.checkAndSetSelected(emailList, emailSelectedList,
                        ContactKind.EMAIL));
            }

            if (resultCode == 1034) {
                // Phone
                List<Contact> phoneList = (List<Contact>)result;
                updatePhoneList(ContactsHelper.checkAndSetSelected(phoneList, phoneSelectedList,
                        ContactKind.PHONE));
            }

            // Lists with this code go to the phone tab as they are, without the selection pass.
            if (resultCode == -111) {
                updatePhoneList((List<Contact>)result);
            }
        }
    }

    /**
     * Guarded against null because the button is only bound when setupUI ran. Enabled means white
     * text and true passed to AppUtils.setFont; disabled means light grey text and false passed.
     */
    private void adjustSendButton(boolean turnSendButtonOn) {
        if (send_invites_proceed_button != null) {
            if (turnSendButtonOn) {
                send_invites_proceed_button.setEnabled(true);
                send_invites_proceed_button.setTextColor(AppConstants.COLOR_WHITE);
                send_invites_proceed_button.setText("Send Invites");
                AppUtils.setFont(getActivity(), send_invites_proceed_button, true);

            } else {
                send_invites_proceed_button.setEnabled(false);
                send_invites_proceed_button.setText("Send Invites");
                send_invites_proceed_button.setTextColor(AppConstants.COLOR_LIGHT_GREY);

                // Removing the transformation method shows the label exactly as set, without any
                // caps transformation the button style may apply.
                send_invites_proceed_button.setTransformationMethod(null);
                AppUtils.setFont(getActivity(), send_invites_proceed_button, false);
            }
        }
    }

    private void buildContactLists() {
        // A null query loads both kinds of contacts unfiltered, limited by
        // MAX_NUMBER_SEARCH_RESULTS. THREAD_POOL_EXECUTOR lets the load run alongside other
        // AsyncTasks instead of queuing behind them on the default serial executor.
        new ContactsLoaderTask(this, (MainActivity)getActivity(), null,
                new ContactKind[]{ContactKind.EMAIL, ContactKind.PHONE}, MAX_NUMBER_SEARCH_RESULTS)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Always returns an array, never null, so SendInviteTask gets an empty array when no email is
     * selected. For two ticked email contacts it returns their two getSimplifiedEmail values in
     * selection order.
     */
    private String[] buildEmailArray() {
        List<String> stringList = new ArrayList<>();
        String[] stringArray = null;

        // Are we good to start?
        if (ListUtils.isListNullOrEmpty(emailSelectedList)) {
            return new String[0];
        }

        try {
            for (Contact contact : emailSelectedList) {
                stringList.add(contact.getSimplifiedEmail());
            }

            if (stringList.size() > 0) {
                stringArray = new String[stringList.size()];
                stringArray = stringList.toArray(stringArray);
            } else {
                stringArray = new String[0];
            }
        } catch (Exception e) {

        }

        // An exception while converting leaves stringArray null; this turns it into an empty array
        // as well.
        if (stringArray == null) {
            stringArray = new String[0];
        }
        return stringArray;
    }
    /**
     * Like buildEmailArray, returns an empty array rather than null. Each number is kept only if
     * it is at least 7 characters long, then reduced by StringUtils.keepNumbersOnly and trimmed,
     * then passed through decrementPhoneNumberExtras.
     */
    private String[] buildPhoneArray() {
        List<String> stringList = new ArrayList<>();
        String[] stringArray = null;

        // Are we good to start?
        if (ListUtils.isListNullOrEmpty(phoneSelectedList)) {
            return new String[0];
        }

        try {
            for (Contact contact : phoneSelectedList) {
                String phoneNumber = contact.getSimplifiedPhoneNumber();

                if (!StringUtils.isNullOrEmpty(phoneNumber)) {
                    // The length check runs on the text before non-digits are removed, so spaces,
                    // dashes and brackets count towards the 7.
                    if (phoneNumber.length() >=7) {
                        phoneNumber = StringUtils.keepNumbersOnly(phoneNumber).trim();
                        phoneNumber = decrementPhoneNumberExtras(phoneNumber);
                        stringList.add(phoneNumber);
                    }
                }
            }

            if (stringList.size() > 0) {
                stringArray = new String[stringList.size()];
                stringArray = stringList.toArray(stringArray);
            } else {
                stringArray = new String[0];
            }
        } catch (Exception e) {

        }

        if (stringArray == null) {
            stringArray = new String[0];
        }
        return stringArray;
    }

    private boolean checkForContactPermissions() {
        return ContactPermissions.hasContactPermission((MainActivity)getActivity());
    }

    /**
     * Sending is allowed when either selection list has at least one entry. updateFAB then
     * refreshes the counter and may show the first-time popup.
     */
    private void checkForProceeding() {
        boolean proceed = false;
        if (emailSelectedList != null && emailSelectedList.size() > 0) {
            proceed = true;
        }
        if (phoneSelectedList != null && phoneSelectedList.size() > 0) {
            proceed = true;
        }

        adjustSendButton(proceed);
        updateFAB();
    }

    /**
     * The flag is saved as false before the dialog is shown, so the popup appears at most once
     * while the preference holds. updateFAB calls this, so it shows on the first selection change.
     */
    private void createFirstTimePopup() {
        if (SharedPrefs.getBoolean("first_time_send_invites", true)) {
            SharedPrefs.save("first_time_send_invites", false);
            TrustLevelDialog dialog = new TrustLevelDialog((MainActivity) getActivity(),
                    getActivity(), FIRST_TIME_TITLE_TEXT, FIRST_TIME_MESSAGE_TEXT, null);
            Window window = dialog.getWindow();
            WindowManager.LayoutParams wlp = window.getAttributes();

            dialog.setlvl(427);
            // Clearing FLAG_DIM_BEHIND leaves the screen behind the dialog undimmed.
            wlp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            window.setAttributes(wlp);
            dialog.show();
            return;
        }
    }

    /**
     * Trims leading digits down to at most ten. Traces: "15551234567" starts with 1 and becomes
     * "5551234567"; "445551234567" has 12 digits, so substring(1, 11) gives "4555123456";
     * "25551234567" has 11 digits and becomes "5551234567"; "5551234567" is returned unchanged.
     */
    private String decrementPhoneNumberExtras(String phoneNumber) {
        String returnNumber = phoneNumber;


        if (!StringUtils.isNullOrEmpty(phoneNumber)) {
            // The empty check above keeps substring(0, 1) from throwing on an empty string.
            String firstNum = phoneNumber.substring(0, 1);

            if (firstNum.equalsIgnoreCase("1")) {
                returnNumber = phoneNumber.substring(1);
            } else if (phoneNumber.length() > 11) {
                returnNumber = phoneNumber.substring(1, 11);
            } else if (phoneNumber.length() > 10) {
                returnNumber = phoneNumber.substring(1);
            } else {
                returnNumber = phoneNumber;
            }
        }

        return returnNumber;
    }

    /**
     * This will deselect everything in the phone list and email list.
     */
    private void deselectAllContacts() {
        // Header rows keep their flag; only contact rows are unticked. Every row is copied into a
        // new list because update*List clears the list it replaces, which would empty the list
        // being passed if it were the same object.
        initSelectedLists();
        List<Contact> correctSizePhone = new ArrayList<>();
        List<Contact> correctSizeEmail = new ArrayList<>();

        // Phone
        phoneSelectedList.clear();
        for (Contact contact: allPhoneList) {
            if (!contact.isHeader()) {
                contact.setSelectedInList(false);
            }
            correctSizePhone.add(contact);
        }

        // Email
        emailSelectedList.clear();
        for (Contact contact : allEmailList) {
            if (!contact.isHeader()) {
                contact.setSelectedInList(false);
            }
            correctSizeEmail.add(contact);
        }

        updateEmailList(correctSizeEmail);
        updatePhoneList(correctSizePhone);
    }

    /**
     * Counts only non-header rows, for the totals shown in SendInvitesDialog; for example, 3
     * headers and 40 contacts give 40. A null or empty list gives 0.
     */
    private int getListSizeMinusHeaders(List<Contact> listToCheck) {
        int listSize = 0;

        if (!ListUtils.isListNullOrEmpty(listToCheck)) {
            for (Contact contact: listToCheck) {
                if (!contact.isHeader()) {
                    listSize++;
                }
            }
        }

        return listSize;
    }

    private void initSelectedLists() {
        if (phoneSelectedList == null) {
            phoneSelectedList = new ArrayList<>();
        }
        if (emailSelectedList == null) {
            emailSelectedList = new ArrayList<>();
        }
    }

    @VisibleForTesting
    private void printContactList(List<Contact> contactList) {
        int index = 0;
        for (Contact contact : contactList) {
            AppLog.m("CONTACT # " + index + ", name == " + contact.getRawDisplayName());
            index++;
        }
    }

    private void makeAnalyticsHit() {
        if (isGuestMode) {
            MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME_GUEST);
        } else {
            MyApplication.getInstance().makeAnalyticsHit(SCREEN_NAME);
        }
    }

    /**
     * Fresh empty selection lists replace the old ones before the reload, so checkAndSetSelected
     * finds nothing to keep ticked. checkForProceeding then disables the button and hides the
     * counter. The spinner stays until the loader's callback.
     */
    private void removeSelectedAfterInvite() {
        // Clear the selections and reload the contact lists
        spinProgressBar(true);
        phoneSelectedList = new ArrayList<>();
        emailSelectedList = new ArrayList<>();

        buildContactLists();
        checkForProceeding();
    }

    /**
     * Unlike deselectAllContacts, header rows are flagged as selected too, but only contact rows
     * enter the selection lists. Copies are passed to update*List for the same reason as in
     * deselectAllContacts.
     */
    private void selectAllContacts() {
        initSelectedLists();
        List<Contact> correctSizePhone = new ArrayList<>();
        List<Contact> correctSizeEmail = new ArrayList<>();

        // Phone
        phoneSelectedList.clear();
        for (Contact contact: allPhoneList) {
            contact.setSelectedInList(true);
            correctSizePhone.add(contact);

            if (!contact.isHeader()) {
                phoneSelectedList.add(contact);
            }
        }

        // Email
        emailSelectedList.clear();
        for (Contact contact : allEmailList) {
            contact.setSelectedInList(true);
            correctSizeEmail.add(contact);

            if (!contact.isHeader()) {
                emailSelectedList.add(contact);
            }
        }

        updateEmailList(correctSizeEmail);
        updatePhoneList(correctSizePhone);
    }

    /**
     * Shows one recycler view and hides the other, then decides the no-results panel for that tab.
     * The panel appears only when the list has no rows and its empty flag is set. For example,
     * searching "bob" with no email matches shows "We couldn't find any email contacts with the
     * phrase, 'bob'".
     */
    private void setWhichActive(ContactType type) {

        AppLog.m("setWhichActive hit");
        whichActive = type;

        if (type == ContactType.EMAIL) {
            send_invites_recycler_view_email.setVisibility(View.VISIBLE);
            send_invites_recycler_view_phone.setVisibility(View.INVISIBLE);

            if (allEmailList.size() <= 0 && emailListEmpty) {
                send_invite_no_results.setVisibility(View.VISIBLE);
                // Lets tell them why no results
                String beginString = "We couldn't find any email contacts ";
                String queryString = "in your device";

                // For email, a single space counts as no query, giving the "in your device"
                // wording.
                if (!StringUtils.isNullOrEmpty(globalSearchString)
                        && !globalSearchString.equals(" ")) {
                    // We have a query
                    queryString = "with the phrase, '" + globalSearchString + "'";
                }

                beginString = beginString + queryString;

                send_invites_no_results_textview2.setText(beginString);
            } else {
                send_invite_no_results.setVisibility(View.INVISIBLE);
            }
        }
        if (type == ContactType.PHONE) {
            send_invites_recycler_view_email.setVisibility(View.INVISIBLE);
            send_invites_recycler_view_phone.setVisibility(View.VISIBLE);

            if (allPhoneList.size() <= 0 && phoneListEmpty) {
                send_invite_no_results.setVisibility(View.VISIBLE);
                // Lets tell them why no results
                String beginString = "We couldn't find any phone contacts ";
                String queryString = "in your device";

                if (!StringUtils.isNullOrEmpty(globalSearchString)) {
                    // For phone, the stored search string itself is trimmed before the check, so
                    // whitespace-only text gives the "in your device" wording.
                    globalSearchString = globalSearchString.trim();
                    if (!StringUtils.isNullOrEmpty(globalSearchString)) {
                        // We have a query
                        queryString = "with the phrase, '" + globalSearchString + "'";
                    }
                }

                beginString = beginString + queryString;

                send_invites_no_results_textview2.setText(beginString);
            } else {
                send_invite_no_results.setVisibility(View.INVISIBLE);
            }
        }

        // Raised after the visibility changes so the floating counter stays drawn above the lists.
        send_invites_fab_layout.bringToFront();
        send_invites_fab.bringToFront();
        send_invites_fab_text.bringToFront();
    }

    private void setupListView() {
    }

    private void setupRecyclerviews() {
        // Passing this fragment as the listener routes every row tap back into individualClicked
        // with the row's DataType and position.
        phoneContactsAdapter = new ContactsAdapter(getActivity(), this,
                ContactsAdapter
                .ContactViewType.PHONE_NUMBER);
        emailContactsAdapter = new ContactsAdapter(getActivity(), this,
                ContactsAdapter
                .ContactViewType.EMAIL);

        send_invites_recycler_view_phone.setLayoutManager(new LinearLayoutManager(getActivity()));
        send_invites_recycler_view_email.setLayoutManager(new LinearLayoutManager(getActivity()));
        send_invites_recycler_view_phone.setAdapter(phoneContactsAdapter);
        send_invites_recycler_view_email.setAdapter(emailContactsAdapter);
    }

    private void setupTabs() {
        // The tags "Phone" and "Email" are what onTabSelected reads. The phone tab comes first to
        // match the PHONE default set in init.
        send_invites_tab_layout.addTab(send_invites_tab_layout.newTab()
                .setText("Phone")
                .setContentDescription("Phone Number Contacts")
                .setTag("Phone"));
        send_invites_tab_layout.addTab(send_invites_tab_layout.newTab()
                .setText("Email")
                .setContentDescription("Email Contacts")
                .setTag("Email"));

        send_invites_tab_layout.setSelectedTabIndicatorColor(AppConstants.COLOR_LOVE_LAB_PINK);

        // The listener is attached after both tabs exist, so the automatic selection of the first
        // added tab does not reach onTabSelected.
        send_invites_tab_layout.addOnTabSelectedListener(this);
    }

    private void setupUI() {
        send_invites_recycler_view_phone = (RecyclerView)rootView.findViewById(R.id
                .send_invites_recycler_view_phone);
        send_invites_recycler_view_email = (RecyclerView)rootView.findViewById(R.id
                .send_invites_recycler_view_email);

        send_invites_main_layout = (RelativeLayout)rootView
                .findViewById(R.id.send_invites_main_layout);
        send_invites_proceed_button = (Button)rootView
                .findViewById(R.id.send_invites_proceed_button);
        send_invites_tab_layout = (TabLayout)rootView.findViewById(R.id.send_invites_tab_layout);
        send_invites_fab = (FloatingActionButton)rootView.findViewById(R.id.send_invites_fab);
        send_invites_fab_layout = (RelativeLayout)rootView.findViewById(R.id
                .send_invites_fab_layout);
        send_invites_fab_text = (TextView)rootView.findViewById(R.id.send_invites_fab_text);
        send_invite_no_results = (RelativeLayout)rootView.findViewById(R.id
                .send_invite_no_results);
        send_invites_no_results_textview1 = (TextView)rootView.findViewById(R.id
                .send_invites_no_results_textview1);
        send_invites_no_results_textview2 = (TextView)rootView.findViewById(R.id
                .send_invites_no_results_textview2);

        send_invites_search_view = (EditText)rootView.findViewById(R.id.send_invites_search_view);
        send_invites_cancel = (ImageView)rootView.findViewById(R.id.send_invites_cancel);

        // Set up two tab layout
        View twoTabLayout = rootView.findViewById(R.id.two_tab_layout);
        two_tab_layout_linear_layout = (LinearLayout)twoTabLayout.findViewById(R.id.two_tab_layout_linear_layout);
        two_tab_layout_linear_layout_tabs = (LinearLayout)twoTabLayout.findViewById(R.id.two_tab_layout_linear_layout_tabs);
        two_tab_layout_left_tv = (TextView)twoTabLayout.findViewById(R.id.two_tab_layout_left_tv);
        two_tab_layout_right_tv = (TextView)twoTabLayout.findViewById(R.id.two_tab_layout_right_tv);
        two_tab_layout_left_selector = twoTabLayout.findViewById(R.id.two_tab_layout_left_selector);
        two_tab_layout_right_selector = twoTabLayout.findViewById(R.id.two_tab_layout_right_selector);

        // All three parts of the floating counter share one click case in onClick, so a tap on any
        // of them opens the same dialog.
        send_invites_fab.setOnClickListener(this);
        send_invites_fab_layout.setOnClickListener(this);
        send_invites_fab_text.setOnClickListener(this);
        send_invites_proceed_button.setOnClickListener(this);
        send_invites_cancel.setOnClickListener(this);
        send_invites_search_view.addTextChangedListener(this);
        // The send button starts disabled until checkForProceeding finds a selection.
        send_invites_proceed_button.setEnabled(false);
        send_invites_proceed_button.setTransformationMethod(null);
        adjustSendButton(false);

        // The counter stays hidden until updateFAB sees a nonzero total.
        send_invites_fab_layout.setVisibility(View.INVISIBLE);

        send_invite_no_results.setVisibility(View.INVISIBLE);
        // The action key is labelled "Search", but onEditorAction only hides the keyboard;
        // searching is driven by text changes.
        send_invites_search_view.setImeOptions(EditorInfo.IME_ACTION_DONE);
        send_invites_search_view.setImeActionLabel("Search", KeyEvent.KEYCODE_ENTER);
        send_invites_search_view.setOnEditorActionListener(this);

        TextView termsNoTextView = (TextView)send_invite_no_results.findViewById(R.id.textView);
        TextView termsNoTextView2 = (TextView)send_invite_no_results.findViewById(R.id.textView27);

        AppUtils.setFont(getActivity(), termsNoTextView, true);
        AppUtils.setFont(getActivity(), termsNoTextView2, false);
    }

    /**
     * Exceptions from showing or dismissing are ignored, so a failed spinner call does not stop
     * the load or send.
     */
    private void spinProgressBar(boolean show) {
        if (show) {
            try {
                ProgressDialogs.showProgressDialog(getActivity(), "Loading Your Contacts", "Please Wait", true);
            } catch (Exception e) {}
        } else {
            try {
                ProgressDialogs.dismissProgressDialog();
            } catch (Exception e) {}
        }
    }

    /**
     * A null query reloads both lists unfiltered.
     */
    private void triggerSubmit() {
        triggerSubmit(null);
    }

    /**
     * Called from the Timer's background thread when a search fires, as well as from onTextChanged
     * when the box is emptied.
     */
    private void triggerSubmit(String queryString) {
        querySent = queryString;
        new ContactsLoaderTask(this, (MainActivity)getActivity(), querySent,
                new ContactKind[]{ContactKind.EMAIL, ContactKind.PHONE},
                MAX_NUMBER_SEARCH_RESULTS)
                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * The old list is cleared before the field is replaced, so callers must pass a different list
     * object. The empty flag follows the size, the adapter gets the new list, and setWhichActive
     * re-evaluates visibility for the active tab.
     */
    private void updateEmailList(List<Contact> contactList) {

        allEmailList.clear();
        allEmailList = contactList;

        if (allEmailList.size() == 0) {
            emailListEmpty = true;
        } else {
            emailListEmpty = false;
        }

        emailContactsAdapter.setContacts(contactList);

        if (emailSelectedList == null) {
            emailSelectedList = new ArrayList<>();
        }

        setWhichActive(whichActive);
    }

    private void updateFAB() {
        // Runs before the count is taken, so the first selection change may show the first-time
        // popup.
        createFirstTimePopup();
        totalNumOfPeopleChosen = emailSelectedList.size() + phoneSelectedList.size();
        // At zero, the counter plays the zoom-down animation and isFABShowing is reset, so the
        // next selection plays the zoom-in again. Otherwise the count is shown; for example, 2
        // phone and 3 email selections give "5".
        if (totalNumOfPeopleChosen <= 0) {
            send_invites_fab_text.setText("0");

            // hide
            AnimationUtils.animateMyView(send_invites_fab_layout, 750,
                    AppConstants.OUT_ZOOM_DOWN);
            isFABShowing = false;
        } else {
            send_invites_fab_text.setText("" + totalNumOfPeopleChosen);

            try {
                // Only the first nonzero update makes the layout visible and animates it in; later
                // ones just change the number.
                if (isFABShowing) {
                    // Do Nothing
                } else {
                    send_invites_fab_layout.setVisibility(View.VISIBLE);
                    AnimationUtils.animateMyView(send_invites_fab_layout, 750,
                            AppConstants.IN_ZOOM_UP);
                    isFABShowing = true;
                }

                send_invites_fab_text.setText(String.valueOf(totalNumOfPeopleChosen));
                send_invites_fab_layout.bringToFront();
                send_invites_fab.bringToFront();
                send_invites_fab_text.bringToFront();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Meant to be called after a verification process happens.
     */
    private void updateListsForVerified(List<Contact> verifiedContacts, int phoneOrEmail) {
        // Accepts only a non-empty list and one of the two codes that the switch below handles, 44
        // for phone and 45 for email per its comment; anything else returns without changes.
        if (verifiedContacts == null || verifiedContacts.size() <= 0) {
            return;
        }

        if (phoneOrEmail != 45 && phoneOrEmail != 44) {
            return;
        }

        // A new list holding the same Contact objects, so ticking a contact here also changes the
        // object in verifiedContacts.
        List<Contact> updatedList = new ArrayList<>(verifiedContacts);

        initSelectedLists();
        switch(phoneOrEmail) {
            // Each current selection is looked up by id in the new list, and a match is ticked so
            // the selection stays visible after the lists are replaced.
            case 44:
                // Phone
                for (Contact needToCheck : phoneSelectedList) {
                    // See if this item matches the verified contacts
                    int matchingPos = ContactsHelper.isObjectInListPos(needToCheck.getId(), updatedList);
                    if (matchingPos != -1) {
                        Contact contact = updatedList.get(matchingPos);
                        contact.setSelectedInList(true);
                        updatedList.set(matchingPos, contact);
                    }
                }
                updatePhoneList(updatedList);
                break;
            case 45:
                for (Contact needToCheck : emailSelectedList) {
                    // See if this item matches the verified contacts
                    int matchingPos = ContactsHelper.isObjectInListPos(needToCheck.getId(), updatedList);
                    if (matchingPos != -1) {
                        Contact contact = updatedList.get(matchingPos);
                        contact.setSelectedInList(true);
                        updatedList.set(matchingPos, contact);
                    }
                }
                updateEmailList(updatedList);
                break;
            default:
                return;
        }


    }

    /**
     * Same steps as updateEmailList: the old list is cleared before replacement, so callers must
     * pass a different list object.
     */
    private void updatePhoneList(List<Contact> contactList) {
        allPhoneList.clear();

        allPhoneList = contactList;

        if (allPhoneList.size() == 0) {
            phoneListEmpty = true;
        } else {
            phoneListEmpty = false;
        }

        phoneContactsAdapter.setContacts(contactList);

        if (phoneSelectedList == null) {
            phoneSelectedList = new ArrayList<>();
        }

        setWhichActive(whichActive);
    }

    // ***********************************************************************
    // Overrides
    // ***********************************************************************

    @Override
    public <T extends BaseResponse> void individualClicked(T model) {

    }

    /**
     * Required by IndividualClickListener; taps reach the Object-typed overload below instead.
     */
    @Override
    public <T extends BaseResponse> void individualClicked(T model, DataType dataType) {

    }

    @Override
    public <T extends BaseResponse> void individualClicked(T model, DataType dataType, int
            position) {

    }

    /**
     * This is the main call back for single clicks on the list items.
     * @param model
     * @param dataType
     * @param position
     */
    @Override
    public void individualClicked(Object model, DataType dataType, int position) {
        // DETAILS taps only log the contact id; a model that is not a Contact is caught and its
        // stack trace printed.
        if (dataType == DataType.DETAILS) {
            AppLog.m("DETAILS HIT. IT WORKED!");

            try {
                Contact test = (Contact)model;
                AppLog.m("ID = " + test.getId());
            } catch(Exception e) {
                e.printStackTrace();
            }
        }
        if (dataType == DataType.CONTACT_ADDRESS ||
                dataType == DataType.CONTACT_PHONE ||
                dataType == DataType.CONTACT_EMAIL) {
            // For the contact data types the model is cast to Contact without a check; its id is
            // the key for the selection lookups.
            Contact contact = (Contact)model;
            String id = contact.getId();

            if (dataType == DataType.CONTACT_ADDRESS) {

            }

            // Toggle: an id not in phoneSelectedList is ticked and appended, an id found there is
            // unticked and removed at the returned index. The adapter redraws only the tapped row,
            // using the position the adapter supplied.
            if (dataType == DataType.CONTACT_PHONE) {

                // Is this in the phone list?
                int matchingPosition = ContactsHelper.isObjectInListPos(id, phoneSelectedList);
                if (matchingPosition == -1) {
                    // Not in the list
                    contact.setSelectedInList(true);
                    phoneSelectedList.add(contact);
                    phoneContactsAdapter.updateOneContact(contact, position);
                } else {
                    // In list
                    contact.setSelectedInList(false);
                    phoneSelectedList.remove(matchingPosition);
                    phoneContactsAdapter.updateOneContact(contact, position);
                }

                // Refreshes the send button and counter after each toggle.
                checkForProceeding();

                // REVIEW: Is this necessary here?
                if (ListUtils.isListNullOrEmpty(allPhoneList)) {
                    send_invite_no_results.setVisibility(View.VISIBLE);
                } else {
                    send_invite_no_results.setVisibility(View.INVISIBLE);
                }
            }

            // Same toggle as the phone branch, applied to emailSelectedList and the email adapter.
            if (dataType == DataType.CONTACT_EMAIL) {
                // Is this in the email list?
                int matchingPosition = ContactsHelper.isObjectInListPos(id, emailSelectedList);

                if (matchingPosition == -1) {
                    contact.setSelectedInList(true);
                    emailSelectedList.add(contact);
                    emailContactsAdapter.updateOneContact(contact, position);
                } else {
                    // In list
                    contact.setSelectedInList(false);
                    emailSelectedList.remove(matchingPosition);
                    emailContactsAdapter.updateOneContact(contact, position);
                }

                checkForProceeding();

                // REVIEW: Is this necessary here?
                if (ListUtils.isListNullOrEmpty(allEmailList)) {
                    send_invite_no_results.setVisibility(View.VISIBLE);
                } else {
                    send_invite_no_results.setVisibility(View.INVISIBLE);
                }
            }


        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * The send case builds both arrays before the spinner appears. The anonymous listener applies
     * the same expired-login check as onTaskCompleteV2, then 1057 shows a success toast and resets
     * the selections, 1058 shows a retry message, and any other code is only logged. An exception
     * while creating or starting the task dismisses the spinner.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_invites_proceed_button:
                String[] phoneArray = buildPhoneArray();
                String[] emailsArray = buildEmailArray();

                ProgressDialogs.showProgressDialog(getActivity());
                try {
                    new SendInviteTask(getActivity(), phoneArray, emailsArray,
                            new TaskCompleteListenerV2() {
                                @Override
                                public void onTaskCompleteV2(Object result) {

                                }

                                @Override
                                public void onTaskCompleteV2(Object result, int resultCode) {
                                    ProgressDialogs.dismissProgressDialog();
                                    if (result != null && !isGuestMode) {
                                        if (result != null && result instanceof ApiErrorException
                                                && ((ApiErrorException) result).getStatusCode() == 666) {
                                            PersistenceHelper.deleteAllPrefsData(true);
                                            Intent intent = new Intent((MainActivity) getActivity(), LandingPage.class);
                                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                                    Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                            AppLog.toast((MainActivity)getActivity(), MyApplication.getAppContext().
                                                    getString(R.string.login_expired));
                                            ((MainActivity)getActivity()).startActivity(intent);
                                            return;
                                        }
                                    }

                                    if (resultCode == 1057) {
                                        AppLog.toast(getActivity(), "Your invitations have been sent!");
                                        removeSelectedAfterInvite();
                                    } else if (resultCode == 1058) {
                                        AppLog.toast(getActivity(), "An error occurred when trying " +
                                                "to send your invitations. Please try again");
                                    } else {
                                        AppLog.m("?");
                                    }
                                }
                            }).execute();
                } catch (Exception e) {
                    ProgressDialogs.dismissProgressDialog();
                }


                break;

            // All three parts of the counter open SendInvitesDialog with the selected and
            // available counts, headers excluded; its choice comes back through onDialogFinished.
            case R.id.send_invites_fab:
            case R.id.send_invites_fab_layout:
            case R.id.send_invites_fab_text:
                dialog = new SendInvitesDialog(getActivity(), this);
                dialog.setTotalPhoneSelected(phoneSelectedList.size());
                dialog.setTotalEmailSelected(emailSelectedList.size());
                dialog.setTotalPhoneAvail(getListSizeMinusHeaders(allPhoneList));
                dialog.setTotalEmailAvail(getListSizeMinusHeaders(allEmailList));
                dialog.show();
                break;

            case R.id.send_invites_cancel:
                // Clearing the text also fires onTextChanged with empty text, which hides this
                // button and clears the stored search string before the unfiltered reload starts.
                send_invites_search_view.setText("");

                buildContactLists();

                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Hides the keyboard for Enter or Done; returning false lets the EditText continue its
        // default handling.
        if (actionId == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
            try {
                AccessibilityUtils.hideKeyboard((MainActivity)getActivity());
            } catch (Exception e) {}

        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroyView();
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // A missing tag or any tag other than "Email" falls back to the phone tab.
        String tabPressed = "Phone";

        // Check tab tag
        String tag = (String)tab.getTag();
        if (tag == null) {
            tabPressed = "Phone";
        } else {
            tabPressed = tag;
        }

        if (tabPressed.equalsIgnoreCase("Phone")) {
            setWhichActive(ContactType.PHONE);
            return;
        }
        if (tabPressed.equalsIgnoreCase("Email")) {
            setWhichActive(ContactType.EMAIL);
            return;
        }

        setWhichActive(ContactType.PHONE);
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    /**
     * Debounces the search: each non-empty change cancels the pending Timer and schedules the
     * current text MIN_SEARCH_TYPING_GAP later. Typing "b" then "o" within 500 ms cancels the "b"
     * search, so only "bo" is loaded. Empty text cancels any pending search, hides the clear
     * button and reloads the full list once if a query had been typed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s.length() > 0) {
            userTypedAQuery = true;
        }

        if (s.length() < 1) {
            if (timer != null) {
                timer.cancel();
            }
            send_invites_cancel.setVisibility(View.GONE);
            globalSearchString = "";

            if (userTypedAQuery) {
                userTypedAQuery = false;
                triggerSubmit();
            }
        } else {
            send_invites_cancel.setVisibility(View.VISIBLE);
            globalSearchString = s.toString().trim();
            // Captured as a final local so the scheduled task searches the text as it was at this
            // keystroke, even if globalSearchString changes later.
            final String searchString = globalSearchString;
            if (timer == null) {
                timer = new Timer();
            }

            // A cancelled Timer throws if asked to schedule again, so a new one is created after
            // every cancel.
            timer.cancel();
            timer = new Timer();

            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    triggerSubmit(searchString);
                }
            }, MIN_SEARCH_TYPING_GAP);
        }
    }

    /**
     * Request codes other than DESELECT_ALL and SELECT_ALL are ignored. After either change,
     * checkForProceeding brings the send button and counter in line with the new selection sizes.
     */
    @Override
    public void onDialogFinished(Object resultObject, int requestCode) {
        if (requestCode == SendInvitesDialog.DESELECT_ALL) {
            // Deselect all
            deselectAllContacts();
            checkForProceeding();
        } else if (requestCode == SendInvitesDialog.SELECT_ALL) {
            // Select all
            selectAllContacts();
            checkForProceeding();
        }
    }


}
