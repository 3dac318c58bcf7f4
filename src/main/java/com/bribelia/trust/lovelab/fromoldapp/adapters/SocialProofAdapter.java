/*
 * Lists social networks by label. Each row shows an icon chosen by position from resid and a check
 * mark. The mark switches to the selected drawable when an account in socialDetails names a
 * matching network. The label, the icon and the row count all use the same position, so resid
 * needs at least as many entries as socialtext.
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
import com.bribelia.trust.lovelab.entity.SocialAccount;
import com.bribelia.trust.lovelab.fromoldapp.utils.Logger;

import java.util.List;

public class SocialProofAdapter extends ArrayAdapter<String> {

	String[] socialtext;
	List<SocialAccount> socialDetails;
	Context mContext;	
	/**
	 * Default icons, four of them, in the order the labels are expected to follow. The
	 * four-argument constructor replaces this array.
	 */
	int[] resid ={R.drawable.ic_fb,R.drawable.ic_twitter,R.drawable.ic_gplus,R.drawable.instagram_logo};
	
	public SocialProofAdapter(Context context, String[] socialtext, List<SocialAccount> socialDetails) {
		// Passing the same array to super makes getCount equal socialtext.length.
		super(context, R.layout.social_proof_items, socialtext);
		mContext = context;
		this.socialtext = socialtext;
		mContext = context;
		this.socialDetails = socialDetails;
	}
	
	/**
	 * Works the same as the other constructor but swaps in img for the icons. img must have an
	 * entry for every label position.
	 */
	public SocialProofAdapter(Context context, String[] socialtext, List<SocialAccount> socialDetails,int[] img) {
		super(context, R.layout.social_proof_items, socialtext);
		mContext = context;
		this.socialtext = socialtext;
		mContext = context;
		this.socialDetails = socialDetails;
		resid = img;
	}

	/**
	 * This override and the three after it only delegate to ArrayAdapter, which works over the
	 * socialtext array given to super.
	 */
	@Override
	public int getCount() {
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
	public View getView(final int position, View view, ViewGroup parent) {
		SocialProofViewHolder viewHolder;

		// A new row gets its views looked up once and kept in a holder on the tag. A recycled row
		// reuses that holder.
		if (view == null) {
			viewHolder = new SocialProofViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.social_proof_items, parent, false);
			viewHolder.mSocialText = (android.widget.TextView) view.findViewById(R.id.social_text);
			viewHolder.mSocialImg = (android.widget.ImageView) view.findViewById(R.id.social_img);
			viewHolder.mChkMrk = (android.widget.ImageView) view.findViewById(R.id.chkmark);
			view.setTag(viewHolder);
		} else {
			viewHolder = (SocialProofViewHolder) view.getTag();
		}

			// update view holder data
			viewHolder.mSocialText.setText(socialtext[position]);
			
			// The mark is set to selected on any match. The plain mark is set first, and again
			// when a comparison throws before any match, for example on a null network.
			viewHolder.mChkMrk.setBackgroundResource(R.drawable.ic_checkmark);
			// The tag holds the id of the drawable now shown and is changed each time the
			// background changes.
			viewHolder.mChkMrk.setTag(R.drawable.ic_checkmark);
			// Network names are compared without regard to case, so the label "Twitter" matches
			// the network "twitter". The loop stops at the first match.
			for(int i=0;i<socialDetails.size();i++){

				try {
					if (socialDetails.get(i).getNetwork().equalsIgnoreCase(socialtext[position])) {
						Logger.error("pink button if " + socialDetails.get(i).getNetwork());
						viewHolder.mChkMrk.setBackgroundResource(R.drawable.ic_checkmark_selected);
						viewHolder.mChkMrk.setTag(R.drawable.ic_checkmark_selected);
						break;
					} else if (socialtext[position].equalsIgnoreCase("Google+") && socialDetails.get(i).getNetwork().equalsIgnoreCase("google")) {
						Logger.error("pink button else " + socialDetails.get(i).getNetwork() + socialtext[position]);
						viewHolder.mChkMrk.setBackgroundResource(R.drawable.ic_checkmark_selected);
						viewHolder.mChkMrk.setTag(R.drawable.ic_checkmark_selected);
						break;
					}
				}catch (Exception e){
					// The loop goes on after a failed comparison, so a later account can still
					// switch the mark to selected.
					e.printStackTrace();
					try {
							viewHolder.mChkMrk.setBackgroundResource(R.drawable.ic_checkmark);
							viewHolder.mChkMrk.setTag(R.drawable.ic_checkmark);
					}
					catch (Exception e1){

					}
				}
			}

		// Picks the icon by row position. If resid is shorter than socialtext, this throws
		// ArrayIndexOutOfBoundsException.
		viewHolder.mSocialImg.setBackgroundResource(resid[position]);

		return view;
	}

	public static class SocialProofViewHolder {
		public ImageView mSocialImg, mChkMrk;
		public TextView mSocialText;

	}

	public void setImage(){

	}

}
