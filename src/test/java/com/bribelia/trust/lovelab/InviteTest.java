package com.bribelia.trust.lovelab;

import android.Manifest;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.bribelia.trust.lovelab.newuistuff.MainActivity;
import com.bribelia.trust.lovelab.newuistuff.UserProfileFragment;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import standin.server.Backend;

import static com.bribelia.trust.lovelab.AppDriver.*;
import static com.bribelia.trust.lovelab.SearchTest.shown;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Invite to verify (drawer → Invite To Verify) with contacts from the device's contacts provider. */
@RunWith(RobolectricTestRunner.class)
public class InviteTest {

    /** The device's contacts provider, filled by the test: {name, phone or e-mail} rows of the phone and e-mail tables. */
    public static class Contacts extends ContentProvider {
        /**
         * Two phone rows and two e-mail rows; Zoe Park is in both tables, so she can be picked on
         * each tab.
         */
        static final String[][] PHONES = {{"Zoe Park", "+1 (555) 303-4455"}, {"Al Stone", "555 303 7788"}};
        static final String[][] EMAILS = {{"Zoe Park", "Zoe@Example.org"}, {"Max Bell", "max@example.org"}};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Any URI other than the phone table's content URI is answered from the e-mail table.
            String[][] rows = uri.equals(ContactsContract.CommonDataKinds.Phone.CONTENT_URI) ? PHONES : EMAILS;
            // The cursor takes the caller's projection as its columns, and each row added below
            // fills three of them, in the order id, name, then phone or e-mail.
            MatrixCursor cursor = new MatrixCursor(projection);
            List<String[]> found = new ArrayList<>();
            for (String[] row : rows) {
                // The search argument is read as a LIKE pattern with its % signs dropped, and name
                // and value are joined so either can match. With no arguments the pattern is empty
                // and every row matches. For args {"%zoe%"} the phone table yields only Zoe Park,
                // since "zoe park\n+1 (555) 303-4455" contains "zoe".
                String like = args == null ? "" : args[0].replace("%", "").toLowerCase();
                if ((row[0] + "\n" + row[1]).toLowerCase().contains(like)) found.add(row);
            }
            // Rows are sorted by name ignoring case, so Al Stone comes before Zoe Park and Max
            // Bell before Zoe Park.
            found.sort((a, b) -> a[0].compareToIgnoreCase(b[0]));
            // A phone row's id is 10 plus its place in the sorted result, and an e-mail row's id
            // is 20 plus its place. The two phone rows get 10 and 11 and the two e-mail rows 20
            // and 21, so the tables' ids stay apart.
            for (String[] row : found) cursor.addRow(new Object[]{rows == PHONES ? 10 + found.indexOf(row) : 20 + found.indexOf(row), row[0], row[1]});
            return cursor;
        }

        /**
         * Returning true marks the provider as loaded; only query returns data, and the write
         * methods change nothing.
         */
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    @Test
    public void contactsAreListedFilteredSelectedAndInvited() throws Exception {
        Backend server = TestServer.start();
        MainActivity main = openInvites(true);
        RecyclerView phones = main.findViewById(R.id.send_invites_recycler_view_phone), emails = main.findViewById(R.id.send_invites_recycler_view_email);
        assertTrue(phones.isShown());
        // The unfiltered phone list holds four items, and the app shows Al Stone's number with its
        // spaces removed.
        assertEquals(4, phones.getAdapter().getItemCount());
        assertEquals(Boolean.TRUE, shows(main, "Al Stone\n5553037788"));

        // Typing "zoe" reaches the provider as a search argument, and await polls until the list
        // has narrowed to two items.
        type(main, R.id.send_invites_search_view, "zoe");
        await(() -> phones.getAdapter().getItemCount() == 2 ? true : null);
        tap(phones, "Zoe Park");
        // The FAB label counts the contacts selected across both tabs, and the first pick also
        // brings up the "First Time Here?" dialog.
        assertEquals("1", fab(main));
        assertTrue(dialogShows(ShadowDialog.getLatestDialog(), "First Time Here?"));
        ((TabLayout) main.findViewById(R.id.send_invites_tab_layout)).getTabAt(1).select();
        assertTrue(emails.isShown());
        tap(emails, "Zoe Park");
        assertEquals("2", fab(main));
        // A second tap on the same row deselects it, taking the count from 2 back to 1.
        tap(emails, "Zoe Park");
        assertEquals("1", fab(main));

        // Cancelling the search brings back the full list of four items, and the earlier phone
        // pick stays selected.
        main.findViewById(R.id.send_invites_cancel).performClick();
        await(() -> emails.getAdapter().getItemCount() == 4 ? true : null);
        // The FAB's dialog reports one phone number picked and two e-mails in the list; its second
        // button selects every contact, so the count becomes 4.
        main.findViewById(R.id.send_invites_fab).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialogShows(dialog, "Total Number of Phone Numbers Selected: 1"));
        assertTrue(dialogShows(dialog, "Total Number of Emails In This Group: 2"));
        dialog.findViewById(R.id.send_invites_dialog_button_2_button).performClick();
        assertEquals("4", fab(main));

        main.findViewById(R.id.send_invites_proceed_button).performClick();
        await(() -> ShadowToast.showedToast("Your invitations have been sent!") ? true : null);
        settle();
        assertEquals(4, server.user(SharedPrefs.getString("user_id", null)).getAsJsonArray("invitations").size());
        for (String to : new String[]{"5553034455", "5553037788", "zoe@example.org", "max@example.org"})
            assertEquals(to, 1, server.messagesTo(to).size());
        assertEquals("0", fab(main));
        assertFalse(main.findViewById(R.id.send_invites_proceed_button).isEnabled());
    }

    @Test
    public void deselectAllLeavesNothingToSendAndWithoutThePermissionTheProfileShows() throws Exception {
        TestServer.start();
        MainActivity main = openInvites(true);
        RecyclerView phones = main.findViewById(R.id.send_invites_recycler_view_phone);
        tap(phones, "Al Stone");
        assertTrue(main.findViewById(R.id.send_invites_proceed_button).isEnabled());
        // The FAB dialog's first button clears the whole selection, which disables Proceed again.
        main.findViewById(R.id.send_invites_fab).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.send_invites_dialog_button_1_button).performClick();
        assertEquals("0", fab(main));
        assertFalse(main.findViewById(R.id.send_invites_proceed_button).isEnabled());

        // Without READ_CONTACTS, the Invite To Verify row leaves the profile screen in place.
        MainActivity denied = openInvites(false);
        assertTrue(shown(denied) instanceof UserProfileFragment);
    }

    private static MainActivity openInvites(boolean permitted) throws InterruptedException {
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        if (permitted) shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS);
        else shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_CONTACTS);
        logIn(signUp());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        settle();
        clickRow(main.getWindow().getDecorView(), "Invite To Verify");
        settle();
        return main;
    }

    /** Taps the contact row showing the name. */
    private static void tap(RecyclerView list, String name) {
        // Only rows currently laid out as children of the list are searched. The first clickable
        // one whose shown texts contain the name as a substring is clicked, and the test fails if
        // there is none.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.isClickable() && LaunchApp.shownTexts(row).toString().contains(name)) {
                row.performClick();
                return;
            }
        }
        fail("no row " + name);
    }

    /**
     * Reads the label over the send FAB, which holds the number of contacts picked.
     */
    private static String fab(MainActivity main) {
        return ((TextView) main.findViewById(R.id.send_invites_fab_text)).getText().toString();
    }

    private static boolean dialogShows(Dialog dialog, String text) {
        // True only if one shown text equals the given text in full, since List.contains compares
        // whole strings.
        return LaunchApp.shownTexts(dialog.getWindow().getDecorView()).contains(text);
    }
}
