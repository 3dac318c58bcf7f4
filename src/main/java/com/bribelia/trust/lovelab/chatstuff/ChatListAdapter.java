/*
 * RecyclerView adapter that shows one tile per chat room: the other participant's photo and name,
 * a one-line snippet of the last message, and how long ago it was sent. A room whose newMessage
 * flag is set and whose last message came from someone other than currentUserId gets a highlighted
 * background and entrance animations; any other room gets the plain background. A tap or long
 * press on a tile goes to the matching constructor listener, together with the tile's position and
 * room. The room list is only replaced as a whole, through setChatRooms.
 */
package com.bribelia.trust.lovelab.chatstuff;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.entity.ChatRoom.ChatParticipant;
import com.bribelia.trust.lovelab.adapters.TagClickListener;
import com.bribelia.trust.lovelab.adapters.TagLongClickListener;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ChatListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the caller's list by reference. A null list makes getItemCount report 0 tiles.
     */
    private List<ChatRoom> chatRooms = new ArrayList<>();
    /**
     * Position of the most recently bound tile, updated at the end of every bind.
     */
    private int lastBoundPosition = 0;
    private LayoutInflater inflater;
    private IndividualClickListener tileClickListener;
    private IndividualLongClickListener messageListener;
    private String currentUserId;
    private Context context;
    private ScreenMetrics prefs;
    private boolean pendingRefresh;

    public ChatListAdapter(Context context, IndividualClickListener l, IndividualLongClickListener textListener, String currentUserId) {
        inflater = LayoutInflater.from(context);
        this.tileClickListener = l;
        this.currentUserId = currentUserId;
        this.context = context;
        this.messageListener = textListener;
        this.prefs = new ScreenMetrics(context);
        pendingRefresh = false;
    }

    private void resetBindState() {
    }

    /**
     * Replaces the list and rebinds every tile. Later changes made to the caller's list show up
     * only after another notify call.
     */
    public void setChatRooms(List<ChatRoom> chatRooms) {
        this.chatRooms = chatRooms;
        notifyDataSetChanged();
    }

    /**
     * A null list throws inside the try, so the count stays 0 and the RecyclerView shows no tiles.
     */
    @Override
    public int getItemCount() {
        int listSize = 0;
        try {
            listSize = chatRooms.size();
        } catch (Exception e) {
        }
        return listSize;
    }

    @Override
    public int getItemViewType(int position) {
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        String name = null;
        String messageSnippet = null;

        ChatRoom chatRoom = chatRooms.get(position);
        ChatTileViewHolder tileViewHolder = ((ChatTileViewHolder) holder);
        Long sentAt = chatRoom.getLastMessageSentAt();
        // Both arguments are in seconds, matching lastMessageSentAt as
        // ChatFirebase.updateLastMessage writes it.
        String dateSent = ChatMessageAdapter.timeAgo(sentAt, (new Date()).getTime()/1000);
        String photo = null;
        messageSnippet = chatRoom.getLastMessageSnippet();

        try {
            // A null snippet makes trim throw, and it then stays null, which selects the
            // placeholder text further down.
            messageSnippet = messageSnippet.trim();
        } catch (Exception e) { }


        List<ChatParticipant> participants = chatRoom.getParticipants();
        if (!ListUtils.isListNullOrEmpty(participants)) {
            // The last participant whose id differs from currentUserId (case-insensitive) supplies
            // the photo and name. Participants without ids are skipped, so a room holding only the
            // current user shows an empty name and the blank image.
            for (ChatParticipant p : participants) {
                String userId = p.getUserId();
                if (!StringUtils.isNullOrEmpty(userId)) {
                    if (!userId.equalsIgnoreCase(currentUserId)){ // FOUND other participant, not current user
                        photo = p.getProfileImageUrl();
                        name = p.getName();
                    }
                }
            }
        }


        // Applies the same 28-character cut, dot trimming and first-line rule as
        // ChatFirebase.updateLastMessage.
        if (!StringUtils.isNullOrEmpty(messageSnippet)) {
            if (messageSnippet.length() > 28) {
                messageSnippet = messageSnippet.substring(0,28) + "...";
                try {
                    String temp = messageSnippet.substring(messageSnippet.length()-6, messageSnippet.length());

                    if (temp.equalsIgnoreCase("......")) {
                        messageSnippet = messageSnippet.substring(0, messageSnippet.length()-3);
                    }
                } catch (Exception e) { }
            }

            String[] parts = messageSnippet.split("\\n");

            if (parts.length > 0) {
                messageSnippet = parts[0];
            }
        }
        else {
            // A null or empty snippet shows a prompt to start a conversation.
            messageSnippet = context.getString(R.string.click_here_to_start_a_conversation);
        }


        if (StringUtils.isNullOrEmpty(dateSent)) { dateSent = "";}

        // Without a photo URL, the blank profile image is set explicitly, so a recycled tile never
        // keeps the previous room's picture.
        if (!StringUtils.isNullOrEmpty(photo)) {
            ImageUtilities.setCircularImageWithPicasso(photo, tileViewHolder.photo, R.drawable.blank_profile_image2);
        }
        else {
            tileViewHolder.photo.setImageResource(R.drawable.blank_profile_image2);
        }

        if (StringUtils.isNullOrEmpty(name)) { name = "";}


        tileViewHolder.mainLayout.setTag(Integer.valueOf(1066));
        // New listeners are created on every bind because tile views are recycled. Each one
        // captures this bind's position and room, so a click reports the room that is currently
        // shown.
        TagClickListener<ChatRoom> listener = new TagClickListener<>(context, position, chatRoom, tileClickListener);
        tileViewHolder.mainLayout.setOnLongClickListener(new TagLongClickListener<ChatRoom>(context, position, chatRoom, messageListener));
        tileViewHolder.mainLayout.setOnClickListener(listener);

        boolean isNewMessage = chatRoom.isNewMessage();
        String lastSentBy = chatRoom.getLastMessageSentBy();

        try {
            // A room without a last sender is shown like one the current user wrote to last
            boolean isSelf = lastSentBy == null || lastSentBy.equalsIgnoreCase(currentUserId);

            // Highlights only when the room is flagged new and someone else sent the last message.
            // Messages the current user sent never highlight their own list.
            if (isNewMessage && !isSelf) {
                tileViewHolder.mainLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_background_selected_or_not_recyclerview_transparent_blue));

                tileViewHolder.snippetText.setText(messageSnippet);
                tileViewHolder.dateText.setText(dateSent);
                tileViewHolder.nameText.setText(name);

                // The 500 ms entrance animations run only on highlighted tiles.
                AnimationUtils.animateMyView(tileViewHolder.snippetText, 500, AppConstants.IN_FADE_UP);
                AnimationUtils.animateMyView(tileViewHolder.dateText, 500, AppConstants.IN_LEFT_SLIDE);
                AnimationUtils.animateMyView(tileViewHolder.nameText, 500, AppConstants.IN_FADE_DOWN);
            }
            else {
                tileViewHolder.mainLayout.setBackground(ContextCompat.getDrawable(context, R.drawable.custom_background_selected_or_not_recyclerview_transparent));

                tileViewHolder.snippetText.setText(messageSnippet);
                tileViewHolder.dateText.setText(dateSent);
                tileViewHolder.nameText.setText(name);
            }
        } catch (Exception e) { }

        // The first bind that sees the flag set clears it.
        if (pendingRefresh) {
            pendingRefresh = false;

            boolean viewed = chatRoom.isNewMessage();
            String sender = chatRoom.getLastMessageSentBy();
            try {
                boolean senderIsSelf = lastSentBy.equalsIgnoreCase(currentUserId);
            } catch (Exception e) { }
        }

        resetBindState();

        if(position > lastBoundPosition) {
        }
        lastBoundPosition = position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView attaches tile views itself.
        View view = inflater.inflate(R.layout.chat_lists_recycler_tile, parent, false);
        return new ChatTileViewHolder(view);
    }

    /**
     * Looks up the tile's views once, when the tile is created, so binding does not repeat the
     * findViewById calls.
     */
    class ChatTileViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout mainLayout;
        private RelativeLayout secondaryLayout;
        private LinearLayout centerLayout;
        private ImageView photo;
        private TextView dateText;
        private TextView nameText;
        private TextView snippetText;

        public ChatTileViewHolder(View view) {
            super(view);
            mainLayout = (RelativeLayout) view.findViewById(R.id.chat_lists_recycler_tile_main_layout);
            secondaryLayout = (RelativeLayout) view.findViewById(R.id.chat_lists_recycler_tile_main_layout2);
            centerLayout = (LinearLayout) view.findViewById(R.id.chat_lists_recycler_tile_center_layout);
            photo = (ImageView) view.findViewById(R.id.chat_lists_recycler_tile_photo);
            nameText = (TextView) view.findViewById(R.id.chat_lists_recycler_tile_message_name);
            snippetText = (TextView) view.findViewById(R.id.chat_lists_recycler_tile_message_snippet);
            dateText = (TextView) view.findViewById(R.id.chat_lists_recycler_tile_message_date);
        }
    }
}
