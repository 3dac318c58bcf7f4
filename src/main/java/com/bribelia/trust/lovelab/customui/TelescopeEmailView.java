/*
 * Hosts a Telescope layout and, once the view is inflated, gives it an email lens whose subject
 * names the stored user and the time of inflation. The child layout comes from ButterKnife
 * binding, and the user's identity comes from the profile kept in GsonDataStore.
 */
package com.bribelia.trust.lovelab.customui;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bribelia.trust.lovelab.R;
import com.bribelia.trust.lovelab.datapersist.GsonDataStore;
import com.bribelia.trust.lovelab.entity.UserProfile;
import com.bribelia.trust.lovelab.misc.AppLog;
import com.bribelia.trust.lovelab.utilities.StringUtils;
import com.mattprecious.telescope.EmailLens;
import com.mattprecious.telescope.TelescopeLayout;

import java.util.Date;

public class TelescopeEmailView extends FrameLayout {
	@BindView(R.id.telescope) TelescopeLayout telescopeView;

	public TelescopeEmailView(@NonNull Context context) {
		super(context);
	}

	public TelescopeEmailView(@NonNull Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public TelescopeEmailView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		ButterKnife.bind(this);

		try {
			// Both strings start empty, so with no stored profile the subject becomes "Bug report:
			// : " followed by the date.
			String loveLabId = "";
			String finalString = "";
			UserProfile gsonUserObject = GsonDataStore.getGsonUserObject();
			if (gsonUserObject != null) {
				loveLabId = gsonUserObject.getLoveLabId();
				if (!StringUtils.isNullOrEmpty(loveLabId)) {
					// A LoveLab id of 42 gives "LLID-42", and the fallback below is then skipped.
					finalString = "LLID-" + loveLabId;
				}
				// When there is no LoveLab id, the three other ids are joined by spaces and
				// trimmed.
				if (StringUtils.isNullOrEmpty(finalString)) {
					finalString = (gsonUserObject.getId() + " " + gsonUserObject.get_id() + " " + gsonUserObject.get__mmmId()).trim();
				}
			}
			telescopeView.setLens(new EmailLens(getContext(), "Bug report: " + finalString + ": " + new Date().toString(), "info@support.example"));
		} catch (Exception e) {
			e.printStackTrace();
			AppLog.LogFirebaseCrash(e.getMessage());
		}
	}
}
