/*
 * Feeds a RecyclerView with chat messages. Each message gets a view type from three checks:
 * whether it is a pending attachment, whether it is a typing marker, and whether the current user
 * sent it. onCreateViewHolder inflates the right-hand or left-hand tile to match that type.
 * onBindViewHolder fills the tile with trimmed text, a relative time from timeAgo, a paperclip
 * icon when a photo or video URL exists, and per-position tap and long-tap listeners. A pending
 * attachment from the current user instead shows a sending state and starts an SvgLoaderTask that
 * relaunches itself every two seconds. Every such task is kept in loaderTasks so stopLoaders can
 * cancel them together.
 */
package com.bribelia.trust.lovelab.chatstuff;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.jaredrummler.android.widget.AnimatedSvgView;
import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.TagClickListener;
import com.bribelia.trust.lovelab.adapters.TagLongClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.BrokenChatListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.entity.ChatRoom;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.ImageLoader;
import com.bribelia.trust.lovelab.utilities.StringUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ChatMessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Starts empty, so getItemCount reports zero rows before setMessages is called.
     */
    private List<ChatRoom.ChatMessage> messages = new ArrayList();
    private LayoutInflater inflater;
    private IndividualClickListener chatHelper;
    /**
     * Compared case-insensitively against each sender to choose between the right-hand and
     * left-hand tiles.
     */
    private String currentUser;
    private Context context;
    private ImageLoader imageLoader;
    /**
     * One-shot flag. When it is true, the next regular message bound clears it and plays a 300 ms
     * slide-in on that tile's views.
     */
    private boolean animateNext;
    /**
     * Told about a pending attachment whose send time is more than an hour old.
     */
    private BrokenChatListener callback;
    /**
     * Holder most recently bound in the pending-attachment sending state.
     */
    private RightInMessageHolder activeSvgHolder;
    /**
     * Tasks driving the sending animation. Each task removes itself when it ends or is cancelled.
     * It is touched from bind, onPostExecute and onCancelled, which all run on the UI thread.
     */
    private List<SvgLoaderTask> loaderTasks;
    /**
     * Read and reset by runLoop on a pool thread. When it is true, the first task to see it ends
     * its cycle instead of sleeping.
     */
    private boolean stopRequested;
    /**
     * Position of the last regular message that was bound.
     */
    private int lastPosition = 0;
    /**
     * Long-tap target handed to every TagLongClickListener built during binding.
     */
    private IndividualLongClickListener listener;

    public ChatMessageAdapter(Context context, IndividualLongClickListener longClickListener, BrokenChatListener callback, IndividualClickListener chatHelper, String currentUser) {
        inflater = LayoutInflater.from(context);
        this.chatHelper = chatHelper;
        this.currentUser = currentUser;
        this.context = context;
        imageLoader = new ImageLoader(context);
        animateNext = false;
        this.callback = callback;
        activeSvgHolder = null;
        loaderTasks = new ArrayList<>();
        stopRequested = false;
        listener = longClickListener;
    }

    /**
     * Turns two epoch-second timestamps into a coarse label. A null or non-positive last returns
     * null. A null or non-positive now falls back to ChatFirebase.nowInSeconds(). The code returns
     * the first bucket whose upper bound the gap does not exceed. For example, last 1000 and now
     * 1400 give a gap of 400000 ms, which is above 360000 and within 420000, so the result is "6
     * minutes ago". Gaps beyond two days become month/day.
     */
    public static String timeAgo(Long last, Long now) {
        if(last == null)
            last = 0l;

        if(last <= 0)
            return null;

        if(now == null)
            now = 0l;

        if(now <= 0)
            now = ChatFirebase.nowInSeconds();


        // Both values are scaled to milliseconds so the bucket bounds and the Date built later
        // share one unit.
        now = now * 1000;
        last = last * 1000;

        long difference = now - last;

        // A send time later than now is shown as just now rather than falling through the buckets.
        if (difference < 0) {
            return "A moment ago";
        }

        if (difference <= 60000l) {
            return "A moment ago";
        }
        else if (difference <= 120000l) {
            return "1 minute ago";
        }
        else if (difference <= 180000) {
            return "2 minutes ago";
        }
        else if (difference <= 240000l) {
            return "3 minutes ago";
        }
        else if (difference <= 300000l) {
            return "4 minutes ago";
        }
        else if (difference <= 360000) {
            return "5 minutes ago";
        }
        else if (difference <= 420000l) {
            return "6 minutes ago";
        }
        else if (difference <= 480000l) {
            return "7 minutes ago";
        }
        else if (difference <= 540000) {
            return "8 minutes ago";
        }
        else if (difference <= 600000l) {
            return "9 minutes ago";
        }
        else if (difference <= 660000l) {
            return "10 minutes ago";
        }
        else if (difference <= 720000l) {
            return "11 minutes ago";
        }
        else if (difference <= 780000l) {
            return "12 minutes ago";
        }
        else if (difference <= 840000l) {
            return "13 minutes ago";
        }
        else if (difference <= 900000l) {
            return "14 minutes ago";
        }
        else if (difference <= 960000l) {
            return "15 minutes ago";
        }
        else if (difference <= 1740000l) {
            return "20 minutes ago";
        }
        else if (difference <= 3540000l) {
            return "30 minutes ago";
        }
        else if (difference <= 7200000l) {
            return "An hour ago";
        }
        else if (difference <= 10800000l) {
            return "2 hours ago";
        }
        else if (difference <= 14400000l) {
            return "3 hours ago";
        }
        else if (difference <= 18000000l) {
            return "4 hours ago";
        }
        else if (difference <= 21600000l) {
            return "5 hours ago";
        }
        else if (difference <= 25200000l) {
            return "6 hours ago";
        }
        else if (difference <= 28800000l) {
            return "7 hours ago";
        }
        else if (difference <= 32400000l) {
            return "8 hours ago";
        }
        else if (difference <= 36000000l) {
            return "9 hours ago";
        }
        else if (difference <= 39600000l) {
            return "10 hours ago";
        }
        else if (difference <= 43200000l) {
            return "11 hours ago";
        }
        else if (difference <= 46800000l) {
            return "12 hours ago";
        }
        else if (difference <= 86400000l) {
            return "13 hours ago";
        }
        else if (difference <= 172800000l) {
            return "Yesterday";
        }
        else {
            try {
                Calendar c = Calendar.getInstance(Locale.US);
                c.setTime(new Date(last));
                // Calendar months are zero-based, so one is added. A message from the third of
                // March yields "3/3".
                int thisMonth = c.get(Calendar.MONTH) + 1;
                int thisDay = c.get(Calendar.DAY_OF_MONTH);
                monthAbbreviation(thisMonth);
                String date = thisMonth + "/" + thisDay;

                Calendar today = Calendar.getInstance(Locale.US);
                today.setTime(new Date());
                int thisYear = today.get(Calendar.YEAR);
                int lastYear = c.get(Calendar.YEAR);

                // The year is appended only when the message's year is earlier than the current
                // year, giving month/day/year.
                if (thisYear - lastYear > 0) {
                    date = date + "/" + lastYear;
                }

                return date;

            } catch (Exception e) {
                // A failure here returns null, the same as having no send time.
                e.printStackTrace();
                return null;
            }
        }
    }

    /**
     * Maps 1 to 12 onto three-letter English month names. Any other value, including 0, returns
     * null.
     */
    public static String monthAbbreviation(int month) {
        String answer = null;
        if (month > 0 && month <= 12) {
            switch (month) {
                case 1:
                    answer = "Jan";
                    break;
                case 2:
                    answer = "Feb";
                    break;
                case 3:
                    answer = "Mar";
                    break;
                case 4:
                    answer = "Apr";
                    break;
                case 5:
                    answer = "May";
                    break;
                case 6:
                    answer = "Jun";
                    break;
                case 7:
                    answer = "Jul";
                    break;
                case 8:
                    answer = "Aug";
                    break;
                case 9:
                    answer = "Sep";
                    break;
                case 10:
                    answer = "Oct";
                    break;
                case 11:
                    answer = "Nov";
                    break;
                case 12:
                    answer = "Dec";
                    break;
            }
        }
        return answer;
    }

    /**
     * Cancels every tracked SvgLoaderTask.
     */
    public void stopLoaders() {

        // Iterates a snapshot so the list can be cleared right after. cancel(true) also interrupts
        // a task sleeping in runLoop, which then returns false.
        for(SvgLoaderTask loaderTask : new ArrayList<>(loaderTasks)) {
            loaderTask.cancel(true);
        }
        // Each cancelled task's onCancelled later removes itself too; removing an absent element
        // does nothing.
        loaderTasks.clear();

    }

    /**
     * Keeps the caller's list itself rather than a copy, then rebinds every visible row.
     */
    public void setMessages(List<ChatRoom.ChatMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int count = 0;
        try {
            // Any exception here, such as a null list, is swallowed and the count stays 0.
            count = messages.size();
        }catch(Exception e) {}

        return count;
    }

    //0 is personB, 1 is personA
    @Override
    public int getItemViewType(int position) {
        // Returns 3 for a pending attachment, 2 for a typing marker, 1 for a message from
        // currentUser and 0 for anyone else. The checks run in that order, so a pending attachment
        // wins over typing. A NullPointerException in either flag check skips that check. A null
        // sender or any other failure falls back to 1.
        int type = 1;
        try {
            ChatRoom.ChatMessage message = messages.get(position);
            try {
                if(message.isPendingAttachment()) {
                    return 3; //indicate this is right side
                }
            }catch (NullPointerException e) {}
            try {
                if(message.isTyping()) {
                    return 2; //indicate this is typing
                }
            }catch (NullPointerException e) {}

            if(message.getSender().equalsIgnoreCase(currentUser))
                return 1;
            else
                return 0;
        }catch(Exception e) {}

        return type;
    }


    /**
     * The side is decided again from the sender. A null sender makes equalsIgnoreCase throw, and
     * the row is left exactly as it was inflated or last bound.
     */
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        ChatRoom.ChatMessage post = messages.get(position);
        if(post != null) {
            final String sender = post.getSender();
            final boolean isRightInMessage;
            try {
                if (sender.equalsIgnoreCase(currentUser))
                    isRightInMessage = true;
                else
                    isRightInMessage = false;
            } catch(Exception e) {
                e.printStackTrace();
                return;
            }

            // A pending attachment that fails to show falls through to the regular message layout
            pendingAttachment:
            {
                try {
                    if(!post.isPendingAttachment())
                        break pendingAttachment;
                    // Only the current user's pending attachment gets the sending state. Anyone
                    // else's pending attachment skips to hiding the tile below.
                    if(isRightInMessage) {
                        long epochInSeconds = post.getSentAt();
                        RightInMessageHolder holderB = ((RightInMessageHolder) holder);
                        activeSvgHolder = holderB;
                        holderB.relativeLayout.setVisibility(View.VISIBLE);
                        holderB.textView.setText("Sending video...");
                        holderB.attachmentImage.setImageResource(R.drawable.refreshing_icon);
                        // The attachment icon and date are hidden while the animated svgView takes
                        // their place.
                        holderB.attachmentImage.setVisibility(View.GONE);
                        String timeAgo = timeAgo(epochInSeconds, new Date().getTime() / 1000l);
                        holderB.dateView.setText(timeAgo);
                        holderB.dateView.setVisibility(View.GONE);
                        holderB.svgView.setVisibility(View.VISIBLE);
                        AppLog.log("SVGManager created in the onBindViewof the recyclerview");
                        // Each bind replaces any looping task for this holder with a new one on
                        // the shared pool.
                        for(SvgLoaderTask loaderTask : new ArrayList<>(loaderTasks)) {
                            // Tasks are matched by holder identity, so a recycled holder also
                            // loses a task started for an earlier position.
                            if(loaderTask.holder == holderB) {
                                loaderTask.cancel(true);
                                loaderTasks.remove(loaderTask);
                            }
                        }
                        SvgLoaderTask svgTask = new SvgLoaderTask(holderB);
                        loaderTasks.add(svgTask);
                        // THREAD_POOL_EXECUTOR lets several tiles sleep at once instead of queuing
                        // one after another on AsyncTask's serial default executor.
                        svgTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        long now = (new Date()).getTime();
                        long then = epochInSeconds * 1000;
                        long difference = now - then;
                        // The threshold is one hour in milliseconds. A sentAt 7200 s in the past
                        // gives a difference of 7200000, which is above 3600000, so every such
                        // bind reports the message through foundBrokenChat.
                        if(difference > (1000 * 60 * 60)) {
                            callback.foundBrokenChat(post);
                        }
                        return;
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    break pendingAttachment;
                }
                // Reached for a pending attachment not sent by the current user: the tile is
                // hidden. If the holder is not right-hand, the cast fails and the exception is
                // ignored.
                try {
                    ((RightInMessageHolder)holder).relativeLayout.setVisibility(View.GONE);
                } catch(Exception e) {
                }
                return;
            }

            //not pending attachment
            try {
                // Typing markers bind nothing. Their type-2 holders are only reused for type 2, so
                // they keep the inflated layout's content.
                if (post.isTyping()) {
                    return;
                }
            } catch (Exception e) {
            }
            String photoUrl = post.getPhotoUrl();
            String videoUrl = post.getVideoUrl();
            boolean hasAttachment = false;

            // Either a photo URL or a video URL counts as an attachment.
            if (!StringUtils.isNullOrEmpty(photoUrl) || !StringUtils.isNullOrEmpty(videoUrl))
                hasAttachment = true;
            String message = post.getMessage();
            long epochInSeconds = post.getSentAt();

            post.getSender();
            if (isRightInMessage) {
                RightInMessageHolder holder1 = (RightInMessageHolder) holder;

                // A recycled right-hand holder may still be hidden or showing the svg from an
                // earlier pending bind, so both are reset here.
                holder1.relativeLayout.setVisibility(View.VISIBLE);
                try {
                    holder1.svgView.setVisibility(View.GONE);
                }catch(Exception e) {
                    e.printStackTrace();
                }
                try {
                    // A null message makes trim throw. The catch then sets the untrimmed null
                    // text.
                    message = message.trim();
                    if (message.length() > 1) {
                        holder1.textView.setText(message);
                    } else
                        holder1.textView.setText(message);
                } catch (Exception e) {
                    holder1.textView.setText(message);
                }
                if (hasAttachment) {
                    holder1.attachmentImage.setVisibility(View.VISIBLE);
                    // Once the photo or video is marked viewed, the expired paperclip is shown
                    // instead.
                    if(post.isPhotoViewed() || post.isVideoViewed()) {
                        holder1.attachmentImage.setImageResource(R.drawable.paperclip_attach_icon_small_expired2);
                    }
                    else
                        holder1.attachmentImage.setImageResource(R.drawable.paperclip_attach_icon_small);
                } else {
                    // INVISIBLE, unlike GONE, keeps the icon's space in the layout.
                    holder1.attachmentImage.setVisibility(View.INVISIBLE);
                }

                String timeAgo = timeAgo(epochInSeconds, new Date().getTime() / 1000l);
                holder1.dateView.setText(timeAgo);

                holder1.attachmentImage.setTag(Integer.valueOf(1067));
                holder1.relativeLayout.setTag(Integer.valueOf(1067));
                holder1.textView.setTag(Integer.valueOf(1067));
                holder1.dateView.setTag(Integer.valueOf(1067));

                // Fresh listeners capture this bind's position and message, replacing those from
                // the holder's previous use.
                TagClickListener tapListener = new TagClickListener<>(context, position, post, chatHelper);
                TagLongClickListener longClickListener = new TagLongClickListener<>(context, position, post, listener);

                holder1.textView.setOnClickListener(tapListener);
                holder1.relativeLayout.setOnClickListener(tapListener);
                holder1.attachmentImage.setOnClickListener(tapListener);
                holder1.dateView.setOnClickListener(tapListener);
                holder1.textView.setOnLongClickListener(longClickListener);
                holder1.relativeLayout.setOnLongClickListener(longClickListener);
                holder1.attachmentImage.setOnLongClickListener(longClickListener);
                holder1.dateView.setOnLongClickListener(longClickListener);

                if (animateNext) {
                    // The flag is cleared before animating, so a failed animation still uses it
                    // up.
                    animateNext = false;
                    try {
                        AnimationUtils.animateMyView(holder1.textView, 300, Techniques.SlideInUp);
                        AnimationUtils.animateMyView(holder1.dateView, 300, Techniques.SlideInUp);
                        AnimationUtils.animateMyView(holder1.relativeLayout, 300, Techniques.SlideInUp);
                        if(hasAttachment) {
                            AnimationUtils.animateMyView(holder1.attachmentImage, 300, Techniques.SlideInUp);
                        }
                    }catch(Exception e) {}
                }

            } else { //is left out
                // Mirrors the right-hand branch, except that the tile's visibility is left as it
                // is and there is no svg view to reset.
                LeftOutMessageHolder holder1 = (LeftOutMessageHolder) holder;
                try {
                    message = message.trim();
                    if (message.length() > 1) {
                        holder1.textView.setText(message);
                    } else
                        holder1.textView.setText(message);
                } catch (Exception e) {
                    holder1.textView.setText(message);
                }


                String timeAgo = timeAgo(epochInSeconds, new Date().getTime() / 1000l);
                holder1.dateView.setText(timeAgo);


                if (hasAttachment) {
                    holder1.attachmentImage.setVisibility(View.VISIBLE);
                    if(post.isPhotoViewed() || post.isVideoViewed()) {
                        holder1.attachmentImage.setImageResource(R.drawable.paperclip_attach_icon_small_expired2);
                    }
                    else
                        holder1.attachmentImage.setImageResource(R.drawable.paperclip_attach_icon_small);
                } else {
                    holder1.attachmentImage.setVisibility(View.INVISIBLE);
                }


                holder1.attachmentImage.setTag(Integer.valueOf(1067));
                holder1.relativeLayout.setTag(Integer.valueOf(1067));
                holder1.textView.setTag(Integer.valueOf(1067));
                holder1.dateView.setTag(Integer.valueOf(1067));


                TagClickListener tapListener = new TagClickListener<>(context, position, post, chatHelper);
                TagLongClickListener longClickListener = new TagLongClickListener<>(context, position, post, listener);

                holder1.textView.setOnClickListener(tapListener);
                holder1.relativeLayout.setOnClickListener(tapListener);
                holder1.attachmentImage.setOnClickListener(tapListener);
                holder1.dateView.setOnClickListener(tapListener);
                holder1.textView.setOnLongClickListener(longClickListener);
                holder1.relativeLayout.setOnLongClickListener(longClickListener);
                holder1.attachmentImage.setOnLongClickListener(longClickListener);
                holder1.dateView.setOnLongClickListener(longClickListener);


                if (animateNext) {
                    animateNext = false;
                    try {
                        AnimationUtils.animateMyView(holder1.textView, 300, Techniques.SlideInUp);
                        AnimationUtils.animateMyView(holder1.dateView, 300, Techniques.SlideInUp);
                        AnimationUtils.animateMyView(holder1.relativeLayout, 300, Techniques.SlideInUp);
                        if(hasAttachment) {
                            AnimationUtils.animateMyView(holder1.attachmentImage, 300, Techniques.SlideInUp);
                        }
                    }catch(Exception e){}
                }
            }

            if(position > lastPosition) {
            }
            // Updated only by regular messages; pending and typing rows return before this.
            lastPosition = position;

        }
    }


    /**
     * Types 0 and 2 get the left-hand tile. Types 1, 3 and any other value get the right-hand one.
     * Type 3 must stay right-hand because the pending-attachment bind casts to
     * RightInMessageHolder.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if(viewType == 0) { //person b
            View v = inflater.inflate(R.layout.chat_message_left_out_tile, parent, false);
            holder = new LeftOutMessageHolder(v);
        }
        else if(viewType == 1) { //person a
            View v = inflater.inflate(R.layout.chat_message_right_in_tile, parent, false);
            holder = new RightInMessageHolder(v);
        }
        else if(viewType == 3) {
            View v = inflater.inflate(R.layout.chat_message_right_in_tile, parent, false);
            holder = new RightInMessageHolder(v);
        }
        else if(viewType == 2) {
            View v = inflater.inflate(R.layout.chat_message_left_out_tile, parent, false);
            holder = new LeftOutMessageHolder(v);
        }
        else {
            View v = inflater.inflate(R.layout.chat_message_right_in_tile, parent, false);
            holder = new RightInMessageHolder(v);
        }

        return holder;
    }

    /**
     * Caches the right-hand tile's views, including the animated svg shown while an attachment
     * sends.
     */
    class RightInMessageHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private ImageView attachmentImage;
        private TextView textView;
        private TextView dateView;
        private AnimatedSvgView svgView;

        public RightInMessageHolder (View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.chat_message_right_in_tile_layout);
            attachmentImage = (ImageView) view.findViewById(R.id.chat_message_right_in_tile_attachment_image);
            textView = (TextView) view.findViewById(R.id.chat_message_right_in_tile_textview);
            dateView = (TextView) view.findViewById(R.id.chat_message_right_in_tile_date_tv);
            svgView = (AnimatedSvgView) view.findViewById(R.id.chat_rooms_activity_image_loader);
        }
    }

    /**
     * Caches the left-hand tile's views; this tile has no svg view.
     */
    class LeftOutMessageHolder extends RecyclerView.ViewHolder {
        private RelativeLayout relativeLayout;
        private ImageView attachmentImage;
        private TextView textView;
        private TextView dateView;

        public LeftOutMessageHolder (View view) {
            super(view);
            relativeLayout = (RelativeLayout) view.findViewById(R.id.chat_message_left_out_tile_layout);
            attachmentImage = (ImageView) view.findViewById(R.id.chat_message_left_out_tile_attachment_image);
            textView = (TextView) view.findViewById(R.id.chat_message_left_out_tile_textview);
            dateView = (TextView) view.findViewById(R.id.chat_message_left_out_tile_date_tv);
        }
    }

    /**
     * One two-second cycle of the sending animation. onPreExecute starts the svg on the UI thread,
     * and doInBackground sleeps on a pool thread. onPostExecute resets the svg and launches a
     * successor, so the loop continues until a task is cancelled, has its running flag cleared, or
     * consumes a stop request.
     */
    private class SvgLoaderTask extends AsyncTask<Void, Void, Boolean> {

        /**
         * Cleared by either onCancelled. It is checked before sleeping and again in onPostExecute.
         */
        private boolean running;
        private RightInMessageHolder holder;

        public SvgLoaderTask(RightInMessageHolder holder) {
            this.holder = holder;
            running = true;
        }

        /**
         * Returns true only after a full two-second sleep. Cancellation, a stop request, a cleared
         * running flag, or an interrupt from cancel(true) all return false. The first task that
         * reads a stop request also clears it.
         */
        protected Boolean runLoop(Void... params) {
            if(isCancelled())
                return false;

            boolean continueOn = true;
            if(stopRequested) {
                stopRequested = false;
                continueOn = false;
            }

            if(!running)
                continueOn = false;

            if(continueOn) {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    return false;
                }
                return true;
            } else {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            try {
                holder.svgView.start();
            }catch(Exception e) {
                e.printStackTrace();
            }

        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            running = false;
            loaderTasks.remove(this);
        }

        @Override
        protected void onCancelled(Boolean result) {
            super.onCancelled(result);
            running = false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if(result == null)
                result = false;

            // A successor is chained only when the sleep completed and running is still set.
            if(result && running) {

                try {
                    holder.svgView.reset();
                    loaderTasks.remove(this);
                    SvgLoaderTask next = new SvgLoaderTask(holder);
                    loaderTasks.add(next);
                    next.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }catch(Exception e) {
                    e.printStackTrace();
                }
            }
            else {
                try {
                    // A cycle that ended early resets its svg and then cancels every other tracked
                    // task, so one stop ends the animation on all tiles.
                    holder.svgView.reset();
                } catch(Exception e) {
                    e.printStackTrace();
                }
                loaderTasks.remove(this);
                for(SvgLoaderTask loaderTask : loaderTasks) {
                    try {
                        loaderTask.cancel(true);
                    } catch(Exception e) { e.printStackTrace(); }
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a pool thread. The result reaches onPostExecute unless the task was
            // cancelled.
            return runLoop(params);
        }
    }

}
