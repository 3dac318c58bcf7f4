/*
 * Feeds a RecyclerView from a private list of Contact items, with views built in code rather than
 * inflated. getItemViewType marks headers as 1 and contacts as 0, onCreateViewHolder builds a bold
 * text strip or a check-box row for that type, and onBindViewHolder fills it from the list. The
 * list is replaced whole by setContacts or one slot at a time by updateOneContact, and each is
 * followed by the matching notify call.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.utilities.ContactsHelper.Contact;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists contacts (letter headers, then name and number or email with a check box) for invite
 * selection. A tap on a contact reaches the listener with tag 1034 (phone) or 1035 (email).
 */
public class ContactsAdapter extends RecyclerView.Adapter<ContactsAdapter.ContactHolder> {

    /**
     * Chosen once in the constructor; it decides both the second text line of each contact row and
     * the tag put on the row.
     */
    public enum ContactViewType {PHONE_NUMBER, EMAIL}

    private Context context;
    private IndividualClickListener link;
    private ContactViewType viewType;
    /**
     * Starts empty, so no rows show until setContacts is called.
     */
    private List<Contact> contacts = new ArrayList<>();

    public ContactsAdapter(Context context, IndividualClickListener link, ContactViewType viewType) {
        this.context = context;
        this.link = link;
        this.viewType = viewType;
    }

    /**
     * Copies the given list, so later edits to the caller's list are not seen until the next call;
     * a null list throws from the ArrayList constructor.
     */
    public void setContacts(List<Contact> contacts) {
        this.contacts = new ArrayList<>(contacts);
        notifyDataSetChanged();
    }

    /**
     * Rebinds only this row; position must lie inside the current list or set throws
     * IndexOutOfBoundsException.
     */
    public void updateOneContact(Contact contact, int position) {
        contacts.set(position, contact);
        notifyItemChanged(position);
    }

    @Override
    public int getItemCount() {
        return contacts.size();
    }

    @Override
    public int getItemViewType(int position) {
        // These are the values onCreateViewHolder branches on, so a recycled header view is only
        // reused for another header.
        return contacts.get(position).isHeader() ? 1 : 0;
    }

    @Override
    public ContactHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Twelve density-independent pixels in screen pixels, truncated: at density 2.0 this is 24
        // px at the sides and 12 px top and bottom.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        TextView text = new TextView(context);
        text.setPadding(pad, pad / 2, pad, pad / 2);
        if (type == 1) {
            text.setTypeface(Typeface.DEFAULT_BOLD);
            text.setBackgroundColor(AppConstants.COLOR_LIGHT_GREY);
            text.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            // The text view is both item view and label; the box is null, and onBindViewHolder
            // returns for headers before touching it.
            return new ContactHolder(text, text, null);
        }
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad / 2, pad, pad / 2);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        CheckBox box = new CheckBox(context);
        // The box only shows state; with clicks and focus off, a tap on it goes to the row's
        // listener.
        box.setClickable(false);
        box.setFocusable(false);
        row.addView(box);
        row.addView(text);
        row.setTag(viewType == ContactViewType.EMAIL ? 1035 : 1034);
        return new ContactHolder(row, text, box);
    }

    @Override
    public void onBindViewHolder(ContactHolder holder, int position) {
        Contact contact = contacts.get(position);
        if (contact.isHeader()) {
            // Headers get their name only, with no check box and no click listener.
            holder.text.setText(contact.getRawDisplayName());
            return;
        }
        holder.text.setText(contact.getRawDisplayName() + "\n" + (viewType == ContactViewType.EMAIL
                ? contact.getSimplifiedEmail() : contact.getSimplifiedPhoneNumber()));
        // Set on every bind, because recycled holders would otherwise keep the previous contact's
        // check state.
        holder.box.setChecked(contact.isSelectedInList());
        // A new listener per bind carries this position and contact, so after updateOneContact the
        // rebind hands over the new contact.
        holder.itemView.setOnClickListener(new TagClickListener<BaseResponse>(context, position, (Object) contact, link));
    }

    static class ContactHolder extends RecyclerView.ViewHolder {
        TextView text;
        CheckBox box;

        ContactHolder(View itemView, TextView text, CheckBox box) {
            super(itemView);
            this.text = text;
            this.box = box;
        }
    }
}
