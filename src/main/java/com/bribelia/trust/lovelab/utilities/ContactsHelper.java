/*
 * Loads contacts from the system contacts provider on a background thread, one list per requested
 * kind. Each phone number or email address becomes a Contact row, and a header row is inserted
 * wherever the first letter of the name changes. The invite screen then marks rows as selected by
 * matching ids against its own list. Ids join the kind's name to the provider row id, so a phone
 * row and an email row never share one.
 */
package com.bribelia.trust.lovelab.utilities;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.bribelia.trust.lovelab.fromoldapp.utils.TaskCompleteListenerV2;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the phone's contacts (phone numbers and email addresses) for the invite screen.
 */
public class ContactsHelper {

    public enum ContactKind {EMAIL, PHONE}

    /**
     * One phone number or email address of a contact, or a header row holding the first letter of
     * the names below it.
     */
    public static class Contact {
        /**
         * Header rows have a null id and value, and their rawDisplayName holds just the letter.
         */
        private String id, rawDisplayName, value;
        private ContactKind kind;
        private boolean header, selectedInList;

        Contact(String id, ContactKind kind, String rawDisplayName, String value, boolean header) {
            this.id = id;
            this.kind = kind;
            this.rawDisplayName = rawDisplayName;
            this.value = value;
            this.header = header;
        }

        public String getId() {
            return id;
        }

        public String getRawDisplayName() {
            return rawDisplayName;
        }

        public String getSimplifiedEmail() {
            return value == null ? null : value.trim().toLowerCase();
        }

        public String getSimplifiedPhoneNumber() {
            // Only whitespace is removed: "+1 555 010 2030" becomes "+15550102030", while dashes
            // and parentheses stay.
            return value == null ? null : value.replaceAll("\\s", "");
        }

        public boolean isHeader() {
            return header;
        }

        public boolean isSelectedInList() {
            return selectedInList;
        }

        public void setSelectedInList(boolean selectedInList) {
            this.selectedInList = selectedInList;
        }
    }

    /**
     * Marks the loaded contacts of this kind that are in selected (by id) as selected, the others
     * as not.
     */
    public static List<Contact> checkAndSetSelected(List<Contact> loaded, List<Contact> selected, ContactKind kind) {
        for (Contact contact : loaded) {
            // Headers and rows of the other kind are left untouched, so calling this once per kind
            // with the same selected list keeps both kinds' marks.
            if (!contact.header && contact.kind == kind) {
                // Each lookup scans selected linearly, so the cost grows with loaded times
                // selected.
                contact.selectedInList = isObjectInListPos(contact.id, selected) != -1;
            }
        }
        // The same list is changed in place and then returned.
        return loaded;
    }

    /**
     * The index of the contact with this id, or -1.
     */
    public static int isObjectInListPos(String id, List<Contact> contacts) {
        // A null id or list gives -1 without throwing, and header rows in contacts never match
        // because their id is null.
        for (int i = 0; id != null && contacts != null && i < contacts.size(); i++) {
            if (id.equals(contacts.get(i).id)) return i;
        }
        return -1;
    }

    /**
     * Loads, for each kind, up to max contacts whose name or number/address contains query (all
     * when null), sorted by name with letter headers, and reports them with tag 1035 (EMAIL) or
     * 1034 (PHONE).
     */
    public static class ContactsLoaderTask extends AsyncTask<Void, Void, List<List<Contact>>> {
        private TaskCompleteListenerV2 listener;
        private Activity activity;
        private String query;
        private ContactKind[] kinds;
        private int max;

        public ContactsLoaderTask(TaskCompleteListenerV2 listener, Activity activity, String query,
                                  ContactKind[] kinds, int max) {
            this.listener = listener;
            this.activity = activity;
            this.query = query;
            this.kinds = kinds;
            this.max = max;
        }

        @Override
        protected List<List<Contact>> doInBackground(Void... params) {
            List<List<Contact>> lists = new ArrayList<>();
            for (ContactKind kind : kinds) {
                lists.add(load(kind));
            }
            return lists;
        }

        private List<Contact> load(ContactKind kind) {
            List<Contact> contacts = new ArrayList<>();
            boolean email = kind == ContactKind.EMAIL;
            Uri uri = email ? ContactsContract.CommonDataKinds.Email.CONTENT_URI
                    : ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String valueColumn = email ? ContactsContract.CommonDataKinds.Email.ADDRESS
                    : ContactsContract.CommonDataKinds.Phone.NUMBER;
            String name = ContactsContract.Data.DISPLAY_NAME;
            String selection = null;
            String[] args = null;
            // A blank or whitespace-only query is treated like null: no selection, so every row
            // qualifies.
            if (query != null && !query.trim().isEmpty()) {
                // With % on both sides, LIKE matches substrings of either column. A % or _ typed
                // into the query also acts as a wildcard.
                selection = name + " LIKE ? OR " + valueColumn + " LIKE ?";
                args = new String[]{"%" + query.trim() + "%", "%" + query.trim() + "%"};
            }
            try (Cursor cursor = activity.getContentResolver().query(uri,
                    new String[]{ContactsContract.Data._ID, name, valueColumn}, selection, args,
                    name + " COLLATE NOCASE ASC")) {
                String letter = null;
                int found = 0;
                // Only real rows count toward max, not headers, and a max of 0 gives an empty
                // list.
                while (cursor != null && cursor.moveToNext() && found < max) {
                    String displayName = cursor.getString(1);
                    String value = cursor.getString(2);
                    // Rows with no number or address are skipped and do not count toward max.
                    if (StringUtils.isNullOrEmpty(value)) continue;
                    // A nameless contact shows its value, so its header letter comes from that
                    // value, for example "+" or a digit.
                    if (StringUtils.isNullOrEmpty(displayName)) displayName = value;
                    String first = displayName.substring(0, 1).toUpperCase();
                    if (!first.equals(letter)) {
                        letter = first;
                        contacts.add(new Contact(null, kind, letter, null, true));
                    }
                    // For example, provider row 42 of the phone kind gets the id "PHONE42".
                    contacts.add(new Contact(kind.name() + cursor.getLong(0), kind, displayName, value, false));
                    found++;
                }
            } catch (Exception e) {
                // A provider error, such as a SecurityException when the permission is missing, is
                // logged, and the rows collected so far are returned.
                e.printStackTrace();
            }
            return contacts;
        }

        @Override
        protected void onPostExecute(List<List<Contact>> lists) {
            for (int i = 0; i < kinds.length; i++) {
                // The listener gets one call per kind in the requested order: EMAIL uses 1035 and
                // every other kind uses 1034.
                listener.onTaskCompleteV2(lists.get(i), kinds[i] == ContactKind.EMAIL ? 1035 : 1034);
            }
        }
    }
}
