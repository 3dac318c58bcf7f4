/*
 * Binds a list of NavigationDrawerItem objects to a RecyclerView drawer, using one of four row
 * layouts per position. getItemViewType reads each item's nullable flags to pick a type, and
 * onCreateViewHolder inflates the matching layout and holder. onBindViewHolder fills that holder,
 * branching again on the same flags and on a guest-mode flag read once from SharedPrefs in the
 * constructor. Item and header rows get click and long-click listeners that pass the row's
 * position and item to the two callbacks given to the constructor. The list is held by reference,
 * so setNavigationDrawerTabItems must come before delete or updateOneItem, and the caller's list
 * sees those edits.
 */
package com.bribelia.trust.lovelab.navigationdrawer;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.adapters.TagClickListener;
import com.bribelia.trust.lovelab.adapters.TagLongClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualLongClickListener;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;

import java.util.Collections;
import java.util.List;

// adapter for the navigation drawer; each row is a header, an item, a space or a trademark.
public class NavigationDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The four codes are compared only in getItemViewType and onCreateViewHolder, and any code
     * that matches none of them falls back to the item layout.
     */
    private static final int TYPE_HEADER = 0; // navigation drawer header.
    private static final int TYPE_ITEM = 1; // navigation drawer items and sub items.
    private static final int TYPE_TITLE = 2; // spacing rows, also used for null entries.
    private static final int TYPE_TRADEMARK = 3; // trademark row.

    /**
     * Created once from the constructor's context and reused by onCreateViewHolder for every row.
     */
    private LayoutInflater inflater;

    private IndividualClickListener link;
    private IndividualLongClickListener longLink;
    private Context context;
    /**
     * Read once in the constructor, with a default of true when the preference is absent; it is
     * never reassigned, so a later change to the preference only shows in a newly built adapter.
     */
    private boolean isGuestMode;
    /**
     * Starts as Collections.emptyList(), which cannot be changed, so delete or updateOneItem
     * before setNavigationDrawerTabItems would throw. Null entries are allowed and render as
     * spacing rows.
     */
    List<NavigationDrawerItem> drawerData = Collections.emptyList();

    public NavigationDrawerAdapter(Context context, IndividualClickListener link, IndividualLongClickListener longLink) {
        this.context = context;
        this.link = link;
        this.longLink = longLink;
        inflater = LayoutInflater.from(context);
        this.isGuestMode = SharedPrefs.getBoolean("is_guest_mode", true);
    }

    // removes one item from the drawer.
    public void delete(int position) {
        // Removes from the shared list itself, so the caller's list shrinks too; notifyItemRemoved
        // animates the removal without rebinding the rows below, and their listeners keep the
        // positions they were bound with.
        drawerData.remove(position);
        notifyItemRemoved(position);
    }

    @Override
    public int getItemCount() {
        // Null entries count here like any other, each producing one spacing row.
        return drawerData.size();
    }

    // returns viewtype ie. whether the they are one of the definite types of drawer item
    @Override
    public int getItemViewType(int position) {
        // Each flag is a nullable Boolean, so every null is turned into false before the choice
        // below.
        int viewType;
        // getter methods may return null.
        NavigationDrawerItem item = drawerData.get(position);
        if (item == null) {
            viewType = TYPE_TITLE;
        } else {
            Boolean isItem = item.getItem();
            isItem = isItem == null ? false : isItem;
            Boolean isHeader = item.getHeader();
            isHeader = isHeader == null ? false : isHeader;
            Boolean isSpace = item.getSpace();
            isSpace = isSpace == null ? false : isSpace;
            Boolean isTrademark = item.getTrademark();
            isTrademark = isTrademark == null ? false : isTrademark;
            // Flags are checked in a fixed order: item, header, space, trademark, and an entry
            // with none set is still an item. For example, isHeader and isTrademark both true
            // gives TYPE_HEADER, and every flag null gives TYPE_ITEM.
            viewType = isItem ?
                    TYPE_ITEM :
                    isHeader ?
                            TYPE_HEADER :
                            isSpace ?
                                    TYPE_TITLE :
                                    isTrademark ?
                                            TYPE_TRADEMARK :
                                            TYPE_ITEM;
        }
        return viewType;
    }

    // return only items for handling stuff on data changed etc.
    public List<NavigationDrawerItem> getNavigationDrawerTabItems() {
        // Returns the same list object the adapter draws from, not a copy, so changes made to it
        // need a notify call before they show.
        return drawerData;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final NavigationDrawerItem current = drawerData.get(position);
        // null entries are shown as empty spacing rows.
        if (current == null) {
            // Returns before any flag is read, so a TitleHeaderHolder for a null entry is left as
            // inflated.
            return;
        }

        // getter methods may return null.
        Boolean isItem = current.getItem();
        isItem = isItem == null ? false : isItem;
        Boolean isHeader = current.getHeader();
        isHeader = isHeader == null ? false : isHeader;
        Boolean isSpace = current.getSpace();
        isSpace = isSpace == null ? false : isSpace;
        Boolean isTrademark = current.getTrademark();
        isTrademark = isTrademark == null ? false : isTrademark;
        Boolean isSelected = current.isTabIsSelected();
        isSelected = isSelected == null ? false : isSelected;

        // Same precedence as getItemViewType: this runs when isItem is true or no other flag is
        // set, which is when a DrawerItemHolder was created; the catch below leaves the row as it
        // was if anything in the branch throws.
        if (isItem || !(isHeader || isSpace || isTrademark)) {
            try {
                DrawerItemHolder drawerItemHolder = (DrawerItemHolder) holder;
                String title = current.getTitle();
                // A null title becomes "" so the equals checks below never see null.
                title = title == null ? "" : title;
                String subtitle = current.getSubTitle();//subtitle can be null
                // iconId is an int, so an item that never set it passes 0 to setImageResource; the
                // selection checks below may replace this icon.
                int iconId = current.getIconId();
                int badgeCount = current.getBadgeCount();

                // Signed-in mode also applies the app font through AppUtils.setFont to title and
                // subtitle; the guest branch sets the same text and badge but skips the font and
                // uses a different tag.
                if (!isGuestMode) {
                    drawerItemHolder.nav_drawer_title.setText(title);
                    AppUtils.setFont(context, drawerItemHolder.nav_drawer_title, null, null, false);
                    drawerItemHolder.nav_drawer_left_image.setImageResource(iconId);

                    if (subtitle != null) {
                        drawerItemHolder.nav_drawer_subtitle.setText(subtitle);
                        AppUtils.setFont(context, drawerItemHolder.nav_drawer_subtitle, null, null, false);
                    } else {
                        // Cleared rather than left alone because holders are recycled and would
                        // otherwise keep the previous row's subtitle.
                        drawerItemHolder.nav_drawer_subtitle.setText("");
                    }

                    // Worked example: a count of 7 shows "7", 150 shows "**", and 0 or a negative
                    // count hides the badge.
                    if (badgeCount > 0) {
                        String badge_count = badgeCount > 99 ? "**" : "" + badgeCount; // only two digits for badge count
                        drawerItemHolder.drawer_item_badge_count.setVisibility(View.VISIBLE);
                        drawerItemHolder.drawer_item_badge_count.setText(badge_count);
                    } else {
                        drawerItemHolder.drawer_item_badge_count.setVisibility(View.GONE);
                    }

                    // Rows bound in signed-in mode get tag 339; guest rows get 340 in the branch
                    // below.
                    drawerItemHolder.drawer_item_overall_layout.setTag(339);
                } else {
                    drawerItemHolder.nav_drawer_title.setText(title);
                    drawerItemHolder.nav_drawer_left_image.setImageResource(iconId);

                    if (subtitle != null) {
                        drawerItemHolder.nav_drawer_subtitle.setText(subtitle);
                    } else {
                        drawerItemHolder.nav_drawer_subtitle.setText("");
                    }

                    if (badgeCount > 0) {
                        String badge_count = badgeCount > 99 ? "**" : "" + badgeCount; // only two digits for badge count
                        drawerItemHolder.drawer_item_badge_count.setVisibility(View.VISIBLE);
                        drawerItemHolder.drawer_item_badge_count.setText(badge_count);
                    } else {
                        drawerItemHolder.drawer_item_badge_count.setVisibility(View.GONE);
                    }

                    drawerItemHolder.drawer_item_overall_layout.setTag(340);
                }

                    // matching title and changing image to highlight selection when user has tapped on any drawer item.
                    if (isSelected) {
                        // Only the exact, case-sensitive titles listed get a pink icon; any other
                        // title keeps the icon from iconId, though its text still turns pink.
                        drawerItemHolder.nav_drawer_title.setTextColor(AppConstants.COLOR_LOVE_LAB_SLIGHTLY_DIFFERENT_PINK);

                        if (title.equals("Invite To Verify")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.invitations_pink);
                        }
                        if (title.equals("Share My Profile")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.share_pink);
                        }
                        if (title.equals("Chat")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.chat_pink);
                        }
                        if (title.equals("Settings")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.settings_pink);
                        }
                        if (title.equals("Logout")) {
                        }
                        if (title.equals("Home")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.home_pink);
                        }
                        if (title.equals("Search")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.search_pink);
                        }
                        if (title.equals("Help")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.help_pink);
                        }
                    } else {
                        // The unselected path sets both color and icon so a recycled holder does
                        // not keep a previous row's pink state.
                        drawerItemHolder.nav_drawer_title.setTextColor(AppConstants.COLOR_WHITE);

                        if (title.equals("Invite To Verify")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.invitations_white);
                        }
                        if (title.equals("Share My Profile")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.share_white);
                        }
                        if (title.equals("Chat")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.chat_white);
                        }
                        if (title.equals("Settings")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.settings_white);
                        }
                        if (title.equals("Logout")) {
                        }
                        if (title.equals("Home")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.home_white);
                        }
                        if (title.equals("Search")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.search_white);
                        }
                        if (title.equals("Help")) {
                            drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.help_white);
                        }
                    }
                // Runs after the selection block and overrides it: in guest mode every title goes
                // back to white with a white icon, so no row looks selected, and "Share My
                // Profile" and "Settings" are drawn in faded grey.
                if (isGuestMode) {
                    drawerItemHolder.nav_drawer_title.setTextColor(AppConstants.COLOR_WHITE);
                    if (title.equals("Invite To Verify")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.invitations_white);
                    }
                    if (title.equals("Share My Profile")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.share_white);
                        drawerItemHolder.nav_drawer_title.setTextColor(AppConstants.COLOR_LIGHT_GREY_FADED);
                    }
                    if (title.equals("Chat")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.chat_white);
                    }
                    if (title.equals("Settings")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.settings_white);
                        drawerItemHolder.nav_drawer_title.setTextColor(AppConstants.COLOR_LIGHT_GREY_FADED);
                    }
                    if (title.equals("Logout")) {
                    }
                    if (title.equals("Home")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.home_white);
                    }
                    if (title.equals("Search")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.search_white);
                    }
                    if (title.equals("Help")) {
                        drawerItemHolder.nav_drawer_left_image.setImageResource(R.drawable.help_white);
                    }
                }

                // Listeners are replaced on each bind and capture this bind's position and item,
                // which are handed to TagClickListener and TagLongClickListener together with link
                // or longLink.
                drawerItemHolder.drawer_item_overall_layout.setOnClickListener(new TagClickListener<>(context, position, current, link));
                drawerItemHolder.drawer_item_overall_layout.setOnLongClickListener(new TagLongClickListener<>(context, position, current, longLink));
            } catch (Exception e) {
            }
        }

        // Not exclusive with the item branch: an entry with isItem and isHeader both true reaches
        // both, and here the cast of its DrawerItemHolder fails and the catch skips the header
        // work.
        if (isHeader) {
            try {
                DrawerHeaderHolder drawerHeaderHolder = (DrawerHeaderHolder) holder;
                if (isSelected) {
                }

                if (!isGuestMode) {
                    // getTrustLevel returns an int, so a trust level missing from the data shows
                    // as 0.
                    Integer trustLevel = current.getTrustLevel();
                    trustLevel = trustLevel == null ? 0 : trustLevel;
                    String name = current.getName();
                    String imageURL = current.getImageURL(); // may be null.

                    // trust level value is shown in dodger blue (1E90FF)
                    String trustLevelConcatText = "<font color='#FFFFFF'>Trust Level: </font><strong><font color='#1E90FF'>"
                            + trustLevel + "</font></strong>";

                    // Html.fromHtml turns the markup into styled text; a level of 3 renders a
                    // white "Trust Level: " followed by a bold blue "3".
                    drawerHeaderHolder.drawer_header_trust_level.setText(Html.fromHtml(trustLevelConcatText));

                    if (name != null) {
                        // Text size shrinks with name length: 20 or more characters get 15, 15 to
                        // 19 get 17, 10 to 14 get 20, and fewer than 10 get 25, so a 12-character
                        // name is drawn at 20.
                        drawerHeaderHolder.drawer_header_name_box.setText(name);
                        // longer names get a smaller text size.
                        if (name.length() >= 20) {
                            drawerHeaderHolder.drawer_header_name_box.setTextSize(15f);
                        } else if (name.length() < 20 && name.length() >= 15) {
                            drawerHeaderHolder.drawer_header_name_box.setTextSize(17f);
                        } else if (name.length() < 15 && name.length() >= 10) {
                            drawerHeaderHolder.drawer_header_name_box.setTextSize(20f);
                        } else {
                            drawerHeaderHolder.drawer_header_name_box.setTextSize(25f);
                        }
                    } else {
                        drawerHeaderHolder.drawer_header_name_box.setText("");
                    }

                    // imageURL may be null here; img_placeholder is passed as the fallback
                    // resource.
                    ImageUtilities.setCircularImageWithPicasso(imageURL, drawerHeaderHolder.drawer_header_image_profile, R.drawable.img_placeholder);
                    drawerHeaderHolder.drawer_header_main_layout.setTag(339);

                    drawerHeaderHolder.drawer_header_main_layout.setOnClickListener(new TagClickListener<>(context, position, current, link));
                    drawerHeaderHolder.drawer_header_main_layout.setOnLongClickListener(new TagLongClickListener<>(context, position, current, longLink));
                } else {
                    // Guest headers reuse the title and subtitle fields: title goes in the name
                    // box and subtitle in the trust-level view, both at a fixed size of 14.
                    String guestUserName = current.getTitle();
                    String guestUserPrompt = current.getSubTitle();
                    // Both views are made visible on every guest bind instead of relying on the
                    // state the holder already has.
                    drawerHeaderHolder.drawer_header_name_box.setVisibility(View.VISIBLE);
                    drawerHeaderHolder.drawer_header_trust_level.setVisibility(View.VISIBLE);

                    if (guestUserName != null) {
                        drawerHeaderHolder.drawer_header_name_box.setText(guestUserName);
                        drawerHeaderHolder.drawer_header_name_box.setTextSize(14f);
                    } else {
                        drawerHeaderHolder.drawer_header_name_box.setText("");
                        drawerHeaderHolder.drawer_header_name_box.setTextSize(14f);
                    }

                    if (guestUserPrompt != null) {
                        drawerHeaderHolder.drawer_header_trust_level.setText(guestUserPrompt);
                        drawerHeaderHolder.drawer_header_trust_level.setTextSize(14f);
                    } else {
                        drawerHeaderHolder.drawer_header_trust_level.setText("");
                        drawerHeaderHolder.drawer_header_trust_level.setTextSize(14f);
                    }

                    // Always passes null as the URL, with img_placeholder as the fallback, so a
                    // guest header never uses the item's imageURL.
                    ImageUtilities.setCircularImageWithPicasso(null , drawerHeaderHolder.drawer_header_image_profile, R.drawable.img_placeholder);
                    drawerHeaderHolder.drawer_header_main_layout.setTag(340);

                    drawerHeaderHolder.drawer_header_main_layout.setOnClickListener(new TagClickListener<>(context, position, current, link));
                    drawerHeaderHolder.drawer_header_main_layout.setOnLongClickListener(new TagLongClickListener<>(context, position, current, longLink));
                }
            } catch (Exception h) {
            }
        }

        // vertical padding or spaces
        if (isSpace) {
        }

        // trademark row shows the item's title.
        if (isTrademark && holder instanceof TrademarkHolder) {
            // Only the title lookup is guarded here. Other holder types skip this block.
            TrademarkHolder drawerTrademarkHolder = (TrademarkHolder) holder;
            try {
                String title = current.getTitle();
                drawerTrademarkHolder.drawer_trademark_header_text.setText(title);
            } catch (Exception t) {
                // Clearing the text on failure keeps a recycled holder from showing another row's
                // trademark text.
                drawerTrademarkHolder.drawer_trademark_header_text.setText("");
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder;
        View view;
        // Header, title and trademark codes each get their own layout, and any other code gets
        // drawer_item. Views are inflated with attachToRoot false because RecyclerView attaches
        // them itself.
        if (viewType == TYPE_HEADER) {
            view = inflater.inflate(R.layout.drawer_header, parent, false);
            viewHolder = new DrawerHeaderHolder(view);
        } else if (viewType == TYPE_TITLE) {
            view = inflater.inflate(R.layout.drawer_title_header, parent, false);
            viewHolder = new TitleHeaderHolder(view);
        } else if (viewType == TYPE_TRADEMARK) {
            view = inflater.inflate(R.layout.drawer_trademark, parent, false);
            viewHolder = new TrademarkHolder(view);
        } else {
            view = inflater.inflate(R.layout.drawer_item, parent, false);
            viewHolder = new DrawerItemHolder(view);
        }
        return viewHolder;
    }

    // sets all the tab items in the drawer and invalidates the data.
    public void setNavigationDrawerTabItems(List<NavigationDrawerItem> drawerData) {
        // Keeps the caller's list by reference instead of copying it, and notifyDataSetChanged
        // rebinds every row; the list must support remove and set if delete or updateOneItem will
        // be used.
        this.drawerData = drawerData;
        notifyDataSetChanged();
    }

    // updates one particular item in the navigation drawer.
    public void updateOneItem(int position, NavigationDrawerItem navigationDrawerItem) {
        // A null replacement is ignored, so this method can't turn a row into a spacing row; the
        // position must already exist in the list or set throws.
        if (navigationDrawerItem != null) {
            drawerData.set(position, navigationDrawerItem);
            notifyItemChanged(position);
        }
    }

    /**
     * Holds the views of the drawer_item layout, looked up once when the holder is created so that
     * binding doesn't search the layout again.
     */
    class DrawerItemHolder extends RecyclerView.ViewHolder {
        private TextView nav_drawer_title; // main title for each drawer list.
        private TextView nav_drawer_subtitle; // sub title for each drawer item
        private ImageView nav_drawer_left_image; // left icon or image for each drawer item
        private RelativeLayout nav_drawer_right_layout;
        private RelativeLayout drawer_item_overall_layout;
        private TextView drawer_item_badge_count;
        TextView drawer_title_header_text;

        public DrawerItemHolder(View itemView) {
            super(itemView);
            this.nav_drawer_title = (TextView) itemView.findViewById(R.id.nav_drawer_title);
            this.nav_drawer_subtitle = (TextView) itemView.findViewById(R.id.nav_drawer_subtitle);
            this.nav_drawer_left_image = (ImageView) itemView.findViewById(R.id.nav_drawer_left_image);
            this.drawer_item_badge_count = (TextView) itemView.findViewById(R.id.drawer_item_badge_count);
            this.nav_drawer_right_layout = (RelativeLayout) itemView.findViewById(R.id.nav_drawer_right_layout);
            this.drawer_item_overall_layout = (RelativeLayout) itemView.findViewById(R.id.drawer_item_overall_layout);
        }
    }

    /**
     * Holds the drawer_header views; onBindViewHolder writes to the image, name box, trust-level
     * text and main layout.
     */
    class DrawerHeaderHolder extends RecyclerView.ViewHolder {
        private LinearLayout drawer_header_linear_layout;
        private ImageView drawer_header_image_profile;
        private ImageView header_settings_button;
        public TextView drawer_header_name_box;
        public TextView drawer_header_trust_level;
        private RelativeLayout drawer_header_main_layout;

        public DrawerHeaderHolder(View itemView) {
            super(itemView);
            this.drawer_header_linear_layout = (LinearLayout) itemView.findViewById(R.id.drawer_header_linear_layout);
            this.drawer_header_image_profile = (ImageView) itemView.findViewById(R.id.drawer_header_image_profile);
            this.header_settings_button = (ImageView) itemView.findViewById(R.id.header_settings_button);
            this.drawer_header_name_box = (TextView) itemView.findViewById(R.id.drawer_header_name_box);
            this.drawer_header_trust_level = (TextView) itemView.findViewById(R.id.drawer_header_trust_level);
            this.drawer_header_main_layout = (RelativeLayout) itemView.findViewById(R.id.drawer_header_main_layout);
        }
    }

    /**
     * Backs TYPE_TRADEMARK rows, whose single text view gets the item's title.
     */
    class TrademarkHolder extends RecyclerView.ViewHolder {
        private TextView drawer_trademark_header_text;

        public TrademarkHolder(View itemView) {
            super(itemView);
            this.drawer_trademark_header_text = (TextView) itemView.findViewById(R.id.drawer_trademark_header_text);
        }
    }

    /**
     * Backs spacing rows and null entries; onBindViewHolder never writes to its text view, so
     * these rows show the layout as inflated.
     */
    class TitleHeaderHolder extends RecyclerView.ViewHolder {
        private TextView drawer_title_header_text;

        public TitleHeaderHolder(View itemView) {
            super(itemView);
            this.drawer_title_header_text = (TextView) itemView.findViewById(R.id.drawer_title_header_text);
        }
    }
}
