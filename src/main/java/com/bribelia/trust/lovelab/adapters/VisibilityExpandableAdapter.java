/*
 * Feeds an expandable list of GroupItem headers, each with ChildItem rows that show a title and a
 * switch. Data arrives only through setData, and every getter reads that list, so setData must run
 * before the list asks for groups or children. Every child switch takes one shared value: the
 * current user's visibility status id picks a SharedPrefs string, and "public" turns the switch
 * on. Toggling a switch hands the child's title, position and new state to the
 * OnSwitchClickListener; the adapter keeps no record of the change. Group and child ids are their
 * positions, and hasStableIds reports them as stable.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.support.v7.widget.SwitchCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.utilities.ListUtils;
import com.bribelia.trust.lovelab.utilities.SharedPrefs;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.chatcallbacks.OnSwitchClickListener;
import com.bribelia.trust.lovelab.customviews.expandable.BaseExpandableAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Expandable list of groups whose child items each carry a switch reflecting the user's visibility status.
 */
public class VisibilityExpandableAdapter extends BaseExpandableAdapter implements CompoundButton.OnCheckedChangeListener {
    private LayoutInflater inflater;
    private List<GroupItem> items;
    private UserProfile currentUser;

    private OnSwitchClickListener listener;

    public VisibilityExpandableAdapter(Context context, UserProfile user, OnSwitchClickListener listen) {
        inflater = LayoutInflater.from(context);
        currentUser = user;
        listener = listen;
    }

    /**
     * Both positions must be valid indexes, or the list lookup throws IndexOutOfBoundsException.
     */
    public ChildItem getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).items.get(childPosition);
    }

    public long getChildId(int groupPosition, int childPosition) {
        // Ids are unique only within a group: child 0 of group 1 and child 0 of group 2 both
        // return 0.
        return childPosition;
    }

    public GroupItem getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    public int getGroupCount() {
        return items.size();
    }

    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    /**
     * A recycled convertView reuses the holder stored in its tag. The font is applied only when a
     * new view is inflated, and a failure is printed, not thrown, so the row still shows.
     */
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        GroupItem item = getGroup(groupPosition);
        GroupViewHolder holder;
        if (convertView == null) {
            holder = new GroupViewHolder();
            convertView = inflater.inflate(R.layout.animated_expandable_list_view_group, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textTitleYo);
            try {
                AppUtils.setFont(ListUtils.getActivity(), holder.title, null, null, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
            convertView.setTag(holder);
        } else {
            holder = (GroupViewHolder) convertView.getTag();
        }

        holder.title.setText(item.title);

        return convertView;
    }

    @Override
    public View getRealChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView,
                                 ViewGroup parent) {

        ChildItem item = getChild(groupPosition, childPosition);

        ChildViewHolder holder;

        if (convertView == null) {
            holder = new ChildViewHolder();
            convertView = inflater.inflate(R.layout.animated_expandable_list_view_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.textTitleYo);
            holder.switchCompat = (SwitchCompat) convertView.findViewById(R.id.animated_expandable_list_view_switch);

            convertView.setTag(holder);
        } else {
            holder = (ChildViewHolder) convertView.getTag();
        }

        holder.title.setText(item.title);

        // Every child reads the same preference, so all switches show the same state. For example,
        // status id 3 reads key "vis_stat3", and a missing value falls back to "", which leaves
        // the switch off.
        int intVisID = currentUser.getVisibilityStatusId();
        AppLog.log("visibilityID = " + intVisID);
        String visStatus = SharedPrefs.getString("vis_stat" + intVisID, "");
        // The listener is cleared before setChecked so that restoring state on a recycled view
        // does not fire the callback left by the row it last showed.
        holder.switchCompat.setOnCheckedChangeListener(null);
        if (visStatus.equalsIgnoreCase("public")) {
            holder.switchCompat.setChecked(true);
        } else {
            holder.switchCompat.setChecked(false);
        }
        // Copied to a final local so the anonymous listener reports this row's title even after
        // the view is recycled for another row.
        final String title = item.title;
        holder.switchCompat.setTag(item.title);
        holder.switchCompat.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // listener comes from the constructor and must be non-null when the user
                        // toggles a switch.
                        listener.switchClicked(title, childPosition, isChecked);
                    }


                }
        );
        return convertView;
    }

    @Override
    public int getRealChildrenCount(int groupPosition) {
        // Reads the size of the group's own child list; a group with no children gives 0 because
        // GroupItem starts with an empty list.
        return items.get(groupPosition).items.size();
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {
        return true;
    }

    /**
     * Keeps the caller's list reference rather than a copy, then asks the list view to redraw all
     * groups.
     */
    public void setData(List<GroupItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    private static class ChildViewHolder {
        TextView title;
        SwitchCompat switchCompat;
    }

    private static class GroupViewHolder {
        public TextView title;
    }

    /**
     * A plain data holder filled by the caller; items starts as an empty ArrayList, so children
     * can be added without creating the list first.
     */
    public static class GroupItem {
        public String title;
        public List<ChildItem> items = new ArrayList<ChildItem>();
    }

    public static class ChildItem {
        public String title;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView instanceof SwitchCompat) {
        }
    }
}
