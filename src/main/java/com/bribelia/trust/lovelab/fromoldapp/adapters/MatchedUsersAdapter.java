package com.bribelia.trust.lovelab.fromoldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.fromoldapp.utils.CircleTransform;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.adapters.TagClickListener;
import com.bribelia.trust.lovelab.newuistuff.MatchRequestsActivity;
import com.bribelia.trust.lovelab.utilities.DateUtils;
import com.bribelia.trust.lovelab.utilities.LoveLabUtils;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;

/**
 * Lists matched users with accept and deny buttons. The context must be a MatchRequestsActivity
 * because getView casts it for the font call.
 */
public class MatchedUsersAdapter extends ArrayAdapter<UserProfile> {

	private List<UserProfile> matchedUsers;
	private Context mContext;
	private IndividualClickListener link;

	public MatchedUsersAdapter(Context context,
			List<UserProfile> matchedUsers, IndividualClickListener link) {
		super(context, R.layout.mproflst, matchedUsers);
		mContext = context;
		this.matchedUsers = matchedUsers;
		this.link = link;
	}

	/**
	 * Returns the part before the first dot, so "12.7" gives "12". A null, or a value with no dot
	 * such as "12", gives "0", because the log line reads values[1] and throws.
	 */
	private CharSequence getMiles(String distance) {

		String miles = "0";
		try {
			String[] values = distance.split("\\.");
			miles = values[0];

			Logger.debug("distance " + values[0] + values[1]);
		} catch (Exception e) {
			miles = "0";
		}
		return miles;
	}

	public int getAge(Date dob) {
		return DateUtils.getAge(dob);
	}

	@Override
	public int getCount() {
		// The count comes from matchedUsers, which setUsers can replace. getItem reads the same
		// list.
		return matchedUsers.size();
	}

	@Override
	public UserProfile getItem(int position) {
		return matchedUsers.get(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// A null entry is drawn from an empty profile so the row still renders.
		UserProfile user = matchedUsers.get(position);
		if (user == null) {
			user = new UserProfile();
		}

		MatchedUserViewHolder viewHolder;

		// Views are looked up once per inflated row and kept in the tag. Recycled rows reuse them
		// without calling findViewById again.
		if (convertView == null) {
			viewHolder = new MatchedUserViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.mproflst, parent, false);

			// view references for each item which need to be updated
			viewHolder.name = (TextView) convertView
					.findViewById(R.id.matched_list_user_name);
			viewHolder.img = (ImageView) convertView
					.findViewById(R.id.img);

			viewHolder.deny_chat_invitation_image_button = (ImageView) convertView
					.findViewById(R.id.deny_chat_invitation_image_button);
			viewHolder.accept_chat_invitation_image_button = (ImageView) convertView
					.findViewById(R.id.accept_chat_invitation_image_button);

			// set view holders tag
			convertView.setTag(viewHolder);
		} else {
			// Use exists convertView we set in view holder
			viewHolder = (MatchedUserViewHolder) convertView.getTag();
		}

		// update view holder data
		try {

			// Any NullPointerException while building "Name, age" leaves the label blank rather
			// than showing stale text from a recycled row.
			viewHolder.name.setText(user.getFirstName() + ", "
					+ getAge(user.getDob()));
		} catch (NullPointerException e) {
			viewHolder.name.setText("");
		}

		// A new listener is built on every bind, so a recycled row acts on its current position
		// and user. The user goes in as an Object: tags 1068/1069 hand on that field.
		TagClickListener tag = new TagClickListener(mContext, position, (Object) user,
				link);

		// tags tell the shared listener whether accept or deny was pressed
		viewHolder.accept_chat_invitation_image_button.setTag((1068));
		viewHolder.deny_chat_invitation_image_button.setTag((1069));
		viewHolder.accept_chat_invitation_image_button.setOnClickListener(tag);
		viewHolder.deny_chat_invitation_image_button.setOnClickListener(tag);

		// This cast throws ClassCastException if the adapter was built with any other context.
		AppUtils.setFont((MatchRequestsActivity) mContext,
				viewHolder.name, null, null, true);

		// /////////[ thumb nail ]/////////////////

		String photoUrl = LoveLabUtils.getPhotoUrl(user
				.getPhotos());

		if (StringUtils.isNullOrEmpty(photoUrl)) {

			Picasso.with(mContext).load(R.drawable.img_placeholder)
					.transform(new CircleTransform(50, 10)).into(viewHolder.img);

		}
		else{
			
			try{
				

				Picasso.with(mContext).load(photoUrl)
				.transform(new CircleTransform(50, 10)).into(viewHolder.img);
				
				}
				catch(Exception e){
					
					try{
						// Second attempt with a rewritten path: ".../upload/x.jpg" becomes
						// ".../upload/a_0/x.jpg".
						String inStatePhotoUrl = photoUrl.replace("upload/", "upload/a_0/");
						Picasso.with(mContext).load(inStatePhotoUrl)
						.placeholder(R.drawable.img_placeholder)
						.transform(new CircleTransform(50, 10)).into(viewHolder.img);
						
						}
						catch(Exception e1){
							
							// The last fallback, used only if both loads above throw
							// synchronously.
							Picasso.with(mContext).load(R.drawable.blank_profile_image2)
							.transform(new CircleTransform(50, 10)).into(viewHolder.img);
									
							}
					
				
					
					}

		}

		return convertView;
	}

	/**
	 * call this to update matchedUsers data and update list UI
	 */
	public void setUsers(List<UserProfile> users) {

		// A null list is ignored and the current rows stay on screen.
		if (users != null) {
			matchedUsers = users;
			notifyDataSetChanged();
		}
	}

	/**
	 * represent item view in the list
	 */
	private static class MatchedUserViewHolder {

		/**
		 * circle image view
		 */
		private ImageView img;

		/**
		 * user name view
		 */
		private TextView name;

		private ImageView deny_chat_invitation_image_button,

		accept_chat_invitation_image_button;
	}

}
