package com.bribelia.trust.lovelab.utilities;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.navigationdrawer.NavigationDrawerItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the drawer rows. A row's index is its MainActivity position (see PositionUtils): the
 * header at 0, then Search, Invite To Verify, Share My Profile, Settings, Help, Home and Chat.
 */
public class NavigationDrawerItems {

    private static final String[] TITLES = {"Search", "Invite To Verify", "Share My Profile",
            "Settings", "Help", "Home", "Chat"};
    private static final int[] ICONS = {R.drawable.search_white, R.drawable.invitations_white,
            R.drawable.share_white, R.drawable.settings_white, R.drawable.help_white,
            R.drawable.home_white, R.drawable.chat_white};

    /**
     * A null user builds the guest drawer. The Chat row's badge counts the member's unread
     * messages and chat invitations.
     */
    public static List<NavigationDrawerItem> buildDrawerList(UserProfile user) {
        List<NavigationDrawerItem> items = new ArrayList<>();
        items.add(getHeaderObject(user));
        for (int i = 0; i < TITLES.length; i++) {
            NavigationDrawerItem item = new NavigationDrawerItem();
            item.setItem(true);
            item.setIsGuestMode(user == null);
            item.setFixedPositionInList(i + 1);
            item.setTitle(TITLES[i]);
            item.setIconId(ICONS[i]);
            items.add(item);
        }
        if (user != null) {
            int count = user.getUnreadMsgCount();
            if (user.getChatInvitations() != null) {
                for (String invitation : user.getChatInvitations()) {
                    if (!StringUtils.isNullOrEmpty(invitation)) count++;
                }
            }
            items.get(7).setBadgeCount(count);
        }
        return items;
    }

    /**
     * The header row: name, profile photo and trust level, or a sign-up prompt for a guest (null).
     */
    public static NavigationDrawerItem getHeaderObject(UserProfile user) {
        NavigationDrawerItem header = new NavigationDrawerItem();
        header.setHeader(true);
        header.setFixedPositionInList(0);
        header.setIsGuestMode(user == null);
        if (user == null) {
            header.setTitle("Welcome, Guest");
            header.setSubTitle("Click here to get verified");
        } else {
            header.setUser(user);
            header.setName(((user.getFirstName() == null ? "" : user.getFirstName()) + " "
                    + (user.getLastName() == null ? "" : user.getLastName())).trim());
            header.setImageURL(LoveLabUtils.getPhotoUrl(user.getPhotos()));
            header.setTrustLevel(user.getTrustLevel());
        }
        return header;
    }

    public static List<NavigationDrawerItem> setAllSelectedToFalse(List<NavigationDrawerItem> items) {
        for (NavigationDrawerItem item : items) {
            if (item != null) item.setTabIsSelected(false);
        }
        return items;
    }
}
