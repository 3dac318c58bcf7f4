/*
 * ButterKnife binder that fills TelescopeEmailView's telescope field from the inflated layout when
 * it is built, and clears it on unbind. It holds the target only between those two calls.
 */
package com.bribelia.trust.lovelab.customui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.bribelia.trust.lovelab.R;
import com.mattprecious.telescope.TelescopeLayout;

public class TelescopeEmailView_ViewBinding<T extends TelescopeEmailView> implements Unbinder {
	protected T target;

	@UiThread public TelescopeEmailView_ViewBinding(T target, View source) {
		this.target = target;
		// Throws if no view has the telescope id or if that view is not a TelescopeLayout.
		target.telescopeView = Utils.findRequiredViewAsType(source, R.id.telescope, "field 'telescopeView'", TelescopeLayout.class);
	}

	@CallSuper @Override public void unbind() {
		T target = this.target;
		// A second unbind throws, because the first call drops the target reference.
		if (target == null) throw new IllegalStateException("Bindings already cleared.");

		target.telescopeView = null;

		this.target = null;
	}
}
