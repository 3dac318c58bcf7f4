/*
 * Routes the two child-row queries of BaseExpandableListAdapter to abstract methods and leaves
 * group rows and ids to subclasses.
 */
package com.bribelia.trust.lovelab.customviews.expandable;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;

/**
 * An expandable list adapter whose subclasses supply child rows through the "real" methods.
 */
public abstract class BaseExpandableAdapter extends BaseExpandableListAdapter {

    public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                          View convertView, ViewGroup parent);

    public abstract int getRealChildrenCount(int groupPosition);

    /**
     * Final, so subclasses cannot override it and must supply rows through getRealChildView; every
     * argument passes through unchanged.
     */
    @Override
    public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                   View convertView, ViewGroup parent) {
        return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
    }

    /**
     * Also final; the list asks this for each group's child count and gets getRealChildrenCount's
     * answer.
     */
    @Override
    public final int getChildrenCount(int groupPosition) {
        return getRealChildrenCount(groupPosition);
    }
}
