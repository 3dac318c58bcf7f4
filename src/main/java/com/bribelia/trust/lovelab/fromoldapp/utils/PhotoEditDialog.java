/*
 * Dialog for one photo with set-as-profile, delete and cancel buttons. The first two start
 * SetProfilePhotoTask or DeletePhotoTask with the caller's listener. Any button press closes the
 * dialog.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.entity.Photo;
import com.bribelia.trust.lovelab.fromoldapp.backend.DeletePhotoTask;
import com.bribelia.trust.lovelab.fromoldapp.backend.SetProfilePhotoTask;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.newuistuff.NewEditPhotosActivity;

public class PhotoEditDialog extends Dialog implements
		android.view.View.OnClickListener {

	String photoId;
	Context mContext;
	TaskCompleteListener listener;
	private int numPhotos;
	private Photo photo;

	public PhotoEditDialog(Context context, Photo photo, TaskCompleteListener
			listener) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		// Defaults to 2 so deleting is allowed when no count is given.
		numPhotos = 2;

		this.photo = photo;
		// Only the parameter is replaced, so this.photo stays null and photoId is read from a new
		// Photo.
		if (photo == null)
			photo = new Photo();
		photoId = photo.getId();

	
	}

	public PhotoEditDialog(Context context, Photo photo, TaskCompleteListener
			listener, int numPhotos) {
		super(context);
		this.mContext = context;
		this.listener = listener;
		this.numPhotos = numPhotos;

		this.photo = photo;
		// A null photo leaves photoId null here.
		photoId = photo != null ? photo.getId() : null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.setasprofile:
				// This cast requires the dialog's context to be a NewEditPhotosActivity.
				UserProfilePrefs pobj = new UserProfilePrefs(mContext, ((NewEditPhotosActivity) mContext));
				AppLog.log(
						"PHOTO ID BEING SET IN EDIT PHOTO DIALOG = " + photoId);
				new SetProfilePhotoTask(mContext, pobj, photoId,listener
				).
						execute();
				break;
			case R.id.deletephoto:

				// Deleting is refused with a toast when this is the last photo, but the dialog
				// still closes.
				if (numPhotos > 1) {
					AppLog.log(
							"BEGIN DELETE PHOTO"
					);
					new DeletePhotoTask(mContext, photo,
							listener).execute();
				} else {
					AppLog.toast(
							mContext,
							"You must have at least one photo");
				}
				break;
		}

		// The cancel button matches no case, so it reaches only this dismiss.
		dismiss();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setCanceledOnTouchOutside(false);

		setContentView(R.layout.editphotodialog);
		findViewById(R.id.setasprofile).setOnClickListener(this);
		findViewById(R.id.deletephoto).setOnClickListener(this);
		findViewById(R.id.cancelbtn).setOnClickListener(this);
	}
}
