/*
 * Describes one drawer row, and Gson maps it to and from JSON through the @SerializedName keys.
 * Four nullable Boolean flags (isItem, isHeader, isSpace, isTrademark) choose the row's kind in
 * NavigationDrawerAdapter, which treats null as false. Title, subTitle, iconId and badgeCount fill
 * item rows, while name, imageURL and trustLevel fill the signed-in header and tabIsSelected picks
 * highlighted rows.
 */
package com.bribelia.trust.lovelab.navigationdrawer;

import com.google.gson.annotations.SerializedName;
import com.bribelia.trust.lovelab.entity.BaseResponse;
import com.bribelia.trust.lovelab.entity.UserProfile;

public class NavigationDrawerItem extends BaseResponse {
    @SerializedName("user")
    private UserProfile user;

    @SerializedName("isGuestMode")
    private Boolean isGuestMode;

    @SerializedName("isItem")
    private Boolean isItem; // normal drawer items.

    /**
     * A primitive boolean, so it reads false when the JSON lacks the key, unlike the Boolean
     * flags, which stay null.
     */
    @SerializedName("tabIsSelected")
    private boolean tabIsSelected = false; // tells the adapter which (one) item to be highlighted.

    @SerializedName("isSpace")
    private Boolean isSpace; // spacing between each navigation drawer items.

    @SerializedName("isTitle")
    private Boolean isTitle;

    @SerializedName("isTrademark")
    private Boolean isTrademark; // trademark information.

    private int fixedPositionInList; // constant position for each item in the drawer list.

    @SerializedName("imageURL")
    private String imageURL;

    @SerializedName("isHeader")
    private Boolean isHeader;

    @SerializedName("title")
    private String title;

    @SerializedName("subTitle")
    private String subTitle;

    /**
     * A drawable resource id that the adapter passes to setImageResource; it is 0 when not set.
     */
    @SerializedName("iconId")
    private int iconId;

    @SerializedName("badgeCount")
    private int badgeCount;

    /**
     * An int, so a trust level missing from the JSON is 0, and the header shows it as 0.
     */
    @SerializedName("trustLevel")
    private int trustLevel;

    @SerializedName("name")
    private String name; // name of the user.

    public int getBadgeCount() {
        return badgeCount;
    }

    public int getFixedPositionInList() {
        return fixedPositionInList;
    }

    /**
     * The flag getters return the raw Boolean, which may be null, so callers must check for null
     * before unboxing.
     */
    public Boolean getHeader() {
        return isHeader;
    }

    public int getIconId() {
        return iconId;
    }

    public String getImageURL() {
        return imageURL;
    }

    public Boolean getIsGuestMode() {
        return isGuestMode;
    }

    public Boolean getItem() {
        return isItem;
    }

    public String getName() {
        return name;
    }

    public Boolean getSpace() {
        return isSpace;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public String getTitle() {
        return title;
    }

    public Boolean getTrademark() {
        return isTrademark;
    }

    public int getTrustLevel() {
        return trustLevel;
    }

    public UserProfile getUser() {
        return user;
    }

    public boolean isTabIsSelected() {
        return tabIsSelected;
    }

    public void setBadgeCount(int badgeCount) {
        this.badgeCount = badgeCount;
    }

    public void setFixedPositionInList(int fixedPositionInList) {
        this.fixedPositionInList = fixedPositionInList;
    }

    public void setHeader(Boolean header) {
        isHeader = header;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public void setImageURL(String imageURL) {
        this.imageURL = imageURL;
    }

    public void setIsGuestMode(Boolean isGuestMode) {
        this.isGuestMode = isGuestMode;
    }

    public void setItem(Boolean item) {
        isItem = item;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSpace(Boolean space) {
        isSpace = space;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }

    /**
     * The adapter highlights every entry that has this set; keeping a single row selected is left
     * to the caller.
     */
    public void setTabIsSelected(boolean tabIsSelected) {
        this.tabIsSelected = tabIsSelected;
    }

    /**
     * Overloaded with setTitle(String): this one sets the isTitle flag and the other sets the
     * display text, so a bare null argument is ambiguous and won't compile without a cast.
     */
    public void setTitle(Boolean title) {
        isTitle = title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrademark(Boolean trademark) {
        isTrademark = trademark;
    }

    public void setTrustLevel(int trustLevel) {
        this.trustLevel = trustLevel;
    }

    public void setUser(UserProfile user) {
        this.user = user;
    }
}
