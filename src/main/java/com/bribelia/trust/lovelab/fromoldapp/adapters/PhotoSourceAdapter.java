/*
 * Lists photo sources as rows of a label and an icon, pairing label i from socialtext with icon i
 * from resid. The default icons cover four sources, and the second constructor takes a custom
 * array instead. getView reuses rows through a PhotoSourceViewHolder and applies the app font
 * according to which activity hosts the list.
 */
package com.bribelia.trust.lovelab.fromoldapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatstuff.IndividualChatActivityV2;
import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;
import com.bribelia.trust.lovelab.newuistuff.NewEditPhotosActivity;
import com.bribelia.trust.lovelab.newuistuff.NewPhotoIdentitySelectPhoto;

public class PhotoSourceAdapter extends ArrayAdapter<String> {

	Context mContext;
	String[] socialtext;
	/**
	 * Indexed by position alongside socialtext, so it needs at least as many entries as there are
	 * labels, or getView throws ArrayIndexOutOfBoundsException.
	 */
	int resid[] = { R.drawable.fb_grey, R.drawable.instagram_grey,
			R.drawable.camera_grey, R.drawable.photolibrary_grey };

	public PhotoSourceAdapter(Context context, String[] socialtext) {
		super(context, R.layout.addphoto_items, socialtext);
		this.mContext = context;
		this.socialtext = socialtext;
	}

	public PhotoSourceAdapter(Context context, String[] socialtext,
			int resid[]) {
		super(context, R.layout.addphoto_items, socialtext);
		this.mContext = context;
		this.socialtext = socialtext;
		this.resid = resid;
	}

	@Override
	public int getCount() {
		// The count comes from the array given to the superclass constructor, the same array as
		// socialtext.
		return super.getCount();
	}

	@Override
	public String getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return super.getItemId(position);
	}

	@Override
	public int getPosition(String item) {
		return super.getPosition(item);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PhotoSourceViewHolder holder;

		// For a new row, both views are found once and the holder is stored as the row's tag;
		// recycled rows read the holder back.
		if (convertView == null) {
			holder = new PhotoSourceViewHolder();

			View view = LayoutInflater.from(mContext).inflate(
					R.layout.addphoto_items, parent, false);
			convertView = view;

			holder.mSocialText = (TextView) convertView
					.findViewById(R.id.social_text);
			holder.mSocialImg = (ImageView) convertView
					.findViewById(R.id.social_img);
			view.setTag(holder);

		} else {
			holder = (PhotoSourceViewHolder) convertView.getTag();
		}

		holder.mSocialText.setText(socialtext[position]);

		if (mContext instanceof NewPhotoIdentitySelectPhoto) {
			AppUtils.setFont((NewPhotoIdentitySelectPhoto)mContext, holder.mSocialText, null,
					null, false); // SET FONT

		} else if (mContext instanceof IndividualChatActivityV2) {
			AppUtils.setFont((IndividualChatActivityV2)mContext, holder.mSocialText, null,
					null, false); // SET FONT

		} else {
			// Any other context is tried as NewEditPhotosActivity; if the casts or font calls
			// throw, the exception is swallowed and the label keeps its default font.
			try {
				AppUtils.setFont((NewEditPhotosActivity)mContext, holder.mSocialText, null,
						null, false); // SET FONT
			} catch (Exception e) {
				try { 
					AppUtils.setFont((IndividualChatActivityV2)mContext, holder.mSocialText, null, null, 
							false);
				}catch(Exception e1) { }
			}
		}

		// The icon is set as the view's background, not as its image source.
		holder.mSocialImg.setBackgroundResource(resid[position]);
		return convertView;
	}

	public static class PhotoSourceViewHolder {
		public TextView mSocialText;
		public ImageView mSocialImg;
	}
}
