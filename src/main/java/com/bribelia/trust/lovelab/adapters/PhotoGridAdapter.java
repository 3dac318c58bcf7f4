/*
 * Binds a list of Photo objects into square grid cells, each showing the image loaded through
 * Picasso and a trash button. setPhotosList replaces the whole list and redraws. updateOnePhoto
 * swaps one entry and sets a flag so the next bind plays a pulse animation once. Every view type
 * maps to the same layout and holder, but the item count depends on the view type given to the
 * constructor, so any type other than TYPE_EDIT_PHOTOS shows nothing. The trash button's click
 * goes to a TagClickListener carrying the bound position, photo and IndividualClickListener.
 */
package com.bribelia.trust.lovelab.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.chatcallbacks.AppConstants;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.AnimationUtils;
import com.bribelia.trust.lovelab.utilities.ImageUtilities;
import com.bribelia.trust.lovelab.utilities.ScreenMetrics;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.bribelia.trust.lovelab.chatcallbacks.IndividualClickListener;
import com.bribelia.trust.lovelab.entity.Photo;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends the RecyclerView.Adapter to enclose business rules for generating the UI of a RecyclerView. It is also in charge of creating/filling the layout and respond to the user interactions.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	private LayoutInflater mInflater;
	/**
	 * Starts empty so getItemCount returns 0 before setPhotosList is called. After that it holds
	 * the caller's list reference, so later changes the caller makes to that list reach the
	 * adapter.
	 */
	private List<Photo> mListPhotos = new ArrayList<Photo>();
	public static final int TYPE_EDIT_PHOTOS = 0;
	/**
	 * Fixed for the adapter's lifetime and returned by getItemViewType for every position, so all
	 * rows share one type.
	 */
	private int currentViewType;
	private int mPreviousPosition = 0;

	private IndividualClickListener link;
	private Context context;
	/**
	 * One-shot flag: set by updateOnePhoto and cleared by the next onBindViewHolder, which then
	 * pulses the view it is binding.
	 */
	private boolean oneSelectedAnimate;

	ScreenMetrics displayHelper;

	/**
	 * Main constructor of the class.
	 */
	public PhotoGridAdapter(Context context, IndividualClickListener link, int viewType) {
		this.link = link;
		this.context = context;
		currentViewType = viewType;
		oneSelectedAnimate = false;
		mInflater = LayoutInflater.from(context);

		displayHelper = new ScreenMetrics(context);
	}

	@Override
	public int getItemCount() {
		// Only TYPE_EDIT_PHOTOS reports the list size; any other type leaves this at 0.
		int numItems = 0;
		try {
			switch (currentViewType) {
				case TYPE_EDIT_PHOTOS:
					numItems = mListPhotos.size();
					break;
			}

		} catch (Exception e) {
		}
		return numItems;
	}

	@Override
	public int getItemViewType(int position) {
		return currentViewType;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewholder, int position) {
		PhotoViewHolder holder;
		switch (currentViewType) {
			case TYPE_EDIT_PHOTOS:
				holder = (PhotoViewHolder) viewholder;
				Photo localPhoto = mListPhotos.get(position);
				if (localPhoto == null)
					return;
				// The tag decides whether the trash button shows. A tag of "profile" in any case
				// hides it, and any other non-empty tag shows it. With no tag, position 0 is
				// treated as the profile photo and hidden. INVISIBLE keeps the button's space in
				// the layout.
				String isProfile = localPhoto.getTag();
				//dont show trash icon for the profile pic
				if (!StringUtils.isNullOrEmpty(isProfile)) {
					AppLog.log("TAG = " + isProfile);
					if (isProfile.equalsIgnoreCase("profile")) {
						holder.editphoto.setVisibility(View.INVISIBLE);
					} else {
						holder.editphoto.setVisibility(View.VISIBLE);
					}
				} else {
					if (position == 0) {
						holder.editphoto.setVisibility(View.INVISIBLE);
					} else {
						holder.editphoto.setVisibility(View.VISIBLE);
					}
				}

				String listUrl = localPhoto.getUrl();
				try {
					// R.drawable.blank is the placeholder; errors here are swallowed so the rest
					// of the bind still runs.
					ImageUtilities.setImageWithPicasso(listUrl, holder.userphoto, R.drawable.blank);
				} catch (Exception e) {
				}

				try {
					// Each cell is a square half the screen width, with the 4 px padding inside
					// it; e.g. a width of 1080 px gives 540 x 540.
					float ss = displayHelper.getPixelsWidth();
					int dsaf = (int) ss;
					int ff = dsaf / 2;
					ViewGroup.LayoutParams params = holder.userphoto.getLayoutParams();
					params.width = ff;
					params.height = ff;
					holder.userphoto.setLayoutParams(params);
					holder.userphoto.setPadding(4, 4, 4, 4);
					holder.userphoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
				} catch (Exception e) {

				}
				holder.editphoto.setTag(Integer.valueOf(1045));
				holder.editphoto.setTag(Integer.valueOf(1046));

				// The listener keeps the position from this bind, so a holder must be rebound
				// after the list changes for the position it reports to stay correct.
				holder.editphoto.setOnClickListener(new TagClickListener<Photo>(context, position, localPhoto, link));
				holder.editphoto.setOnClickListener(new TagClickListener<Photo>(context, position, localPhoto, link));
			default:
				break;
		}

		// The first view bound after updateOnePhoto pulses for 500 ms. Clearing the flag first
		// keeps later binds from animating too.
		if (oneSelectedAnimate) {
			oneSelectedAnimate = false;
			AnimationUtils.animateMyView(viewholder.itemView, 500, AppConstants.IN_PULSE);
		}

		mPreviousPosition = position;
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		PhotoViewHolder viewholder;
		View view;
		switch (currentViewType) {
			case TYPE_EDIT_PHOTOS:
				// Both branches inflate customphotogrid, so the viewType argument does not change
				// the cell. Passing false leaves attaching the view to RecyclerView.
				view = mInflater.inflate(R.layout.customphotogrid, viewGroup, false);
				viewholder = new PhotoViewHolder(view);
				break;
			default:
				view = mInflater.inflate(R.layout.customphotogrid, viewGroup, false);
				viewholder = new PhotoViewHolder(view);
				break;
		}

		return viewholder;
	}

	/**
	 * Updates the current list of items to be displayed and redraws UI.
	 */
	public void setPhotosList(List<Photo> mlistPhotos) {
		this.mListPhotos = mlistPhotos;
		notifyDataSetChanged();
	}

	/**
	 * Updates one single item and just redraws that one item on the UI without redrawing the whole view. Makes for more efficient updates.
	 */
	public void updateOnePhoto(Photo photo, int index) {
		// index must be within the current list, and that list must support set. List.set throws
		// otherwise, before the flag is raised.
		mListPhotos.set(index, photo);
		oneSelectedAnimate = true;
		notifyItemChanged(index);
	}

	/**
	 * Caches the trash button and photo view found once at creation, so binding does not repeat
	 * findViewById.
	 */
	class PhotoViewHolder extends RecyclerView.ViewHolder {

		private ImageButton editphoto;
		private ImageView userphoto;

		public PhotoViewHolder(View itemView) {
			super(itemView);
			editphoto = (ImageButton) itemView.findViewById(R.id.editphoto);
			userphoto = (ImageView) itemView.findViewById(R.id.userphoto);
		}
	}

}
