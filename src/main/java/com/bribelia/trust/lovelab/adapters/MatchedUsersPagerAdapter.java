/*
 * Shows one tile per matched user in a ViewPager. setUsers stores the list and notifies the pager,
 * and getCount reports its size. instantiateItem inflates a tile for a position, fills in the
 * photo, photo count, name with age, distance and trust-level image, adds the tile to the
 * container and returns the view itself as the page key. isViewFromObject and destroyItem rely on
 * that key being the view: one compares by identity, the other removes it. A tap on a tile
 * forwards that tile's UserProfile to the IndividualClickListener passed to the constructor.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.squareup.picasso.Picasso;

import java.util.List;

public class MatchedUsersPagerAdapter extends PagerAdapter {

    private Context context;
    private List<UserProfile> users;
    private LayoutInflater layoutInflater;
    private IndividualClickListener link;

    public MatchedUsersPagerAdapter(Context context, IndividualClickListener link) {
        this.context = context;
        this.link = link;
    }

    @Override
    public int getCount() {
        // Before setUsers the list is null, so users.size() throws; the catch leaves the count at
        // 0 and the pager builds no pages.
        int number = 0;
        try {
            number = users.size();
        } catch (Exception e ){

        }
        return number;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Fetched again on every call; the pager only calls this for positions below getCount, so
        // users is non-null here.
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        final UserProfile currentUser = users.get(position);

        View itemView = layoutInflater.inflate(R.layout.matched_users_pager_adapter_tile, container, false);

        ImageView imageView = (ImageView) itemView.findViewById(R.id.matched_users_pager_tile_image);
        ImageView trustLevelImageView = (ImageView) itemView.findViewById(R.id.matched_users_pager_tile_trust_level);
        TextView numPhotos = (TextView) itemView.findViewById(R.id.matched_users_pager_tile_num_photos);
        TextView name = (TextView) itemView.findViewById(R.id.matched_users_pager_tile_name);
        TextView distance = (TextView) itemView.findViewById(R.id.matched_users_pager_tile_distance);
        TextView trustLevelText = (TextView) itemView.findViewById(R.id.matched_users_trust_level_text);

        RelativeLayout matched_users_clickable2 = (RelativeLayout) itemView.findViewById(R.id.matched_users_clickable2);
        // Font failures are swallowed, so the tile still renders with the default typeface.
        try {
            AppUtils.setFont(context, new TextView[] {trustLevelText, distance, numPhotos}, false);
            AppUtils.setFont(context, new TextView[] {name}, true);
        } catch (Exception e) {
        }

        matched_users_clickable2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // currentUser is captured per tile, so each page reports its own profile whichever
                // page is showing.
                link.individualClicked(currentUser);
            }
        });

        AppLog.log("custom click listener set");

        //This loads a photo if there are photos, otherwise loads a blank profile image
        List<Photo> photos = currentUser.getPhotos();
        String photoUrl = LoveLabUtils.getPhotoUrl(photos);
        // A null URL from getPhotoUrl and an exception thrown while Picasso starts the load both
        // fall back to the blank profile image.
        if (photoUrl != null) {
            try {
                Picasso.with(context)
                        .load(photoUrl)
                        .transform(new CircleTransform(50, 10))
                        .into(imageView);
            } catch (Exception e) {
                imageView.setImageResource(R.drawable.blank_profile_image2);
            }
        } else {
            imageView.setImageResource(R.drawable.blank_profile_image2);
        }

        //This sets the "Photo" or "Photos" text
        if (photos == null) {
            numPhotos.setVisibility(View.INVISIBLE);
        } else {
            numPhotos.setVisibility(View.VISIBLE);
            // An empty list is not null, so it shows "0 Photos".
            if (photos.size() == 1) { numPhotos.setText("1 Photo"); }
            else { numPhotos.setText(photos.size() + " Photos"); }
        }

        //This sets the name and age
        String name2 = currentUser.getFirstName() + ", " + DateUtils.getAge(currentUser.getDob());
        name.setText(name2);

        //This sets the distance
        String distance2 = currentUser.getDistance();
         if (distance2 != null) {
            String dot = ".";
            // Cuts at the first dot, truncating rather than rounding: "1.8" becomes "1" and shows
            // "1 mile away", while "12.6" becomes "12" and shows "12 miles away".
            int index = distance2.indexOf(dot);
            if (index != -1) {
                distance2 = distance2.substring(0, index);
            }

            if (distance2.equalsIgnoreCase("1")) {
                distance.setText("1 mile away");
            } else {
                distance.setText(distance2 + " miles away");
            }
        }
        else {
            distance.setText("");
        }

        //This sets the trust level image
        Integer trustLevel = currentUser.gettrustLevel();
        // A missing level is mapped to 0 so unboxing in the switch cannot throw; 0 and any value
        // outside 1 to 5 get the level-0 image.
        if (trustLevel == null) { trustLevel = 0; }
        switch (trustLevel) {
            case 1:
                trustLevelImageView.setImageResource(R.drawable.trustlevel1_small);
                break;
            case 2:
                trustLevelImageView.setImageResource(R.drawable.trustlevel2_small);
                break;
            case 3:
                trustLevelImageView.setImageResource(R.drawable.trustlevel3_small);
                break;
            case 4:
                trustLevelImageView.setImageResource(R.drawable.trustlevel4_small);
                break;
            case 5:
                trustLevelImageView.setImageResource(R.drawable.trustlevel5_small);
                break;
            default:
                trustLevelImageView.setImageResource(R.drawable.trustlevel0_small);
        }

        // The page has to be attached here; ViewPager passes the returned object back to
        // isViewFromObject and destroyItem.
        container.addView(itemView);
        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    // This set the users in this class to be used for loading in the UI
    public void setUsers(List<UserProfile> users) {
        // The list is stored as given, not copied, so the caller's later edits change what
        // getCount and instantiateItem see.
        this.users = users;
        notifyDataSetChanged();
    }
}
