/*
 * Callback fired when a dialog finishes, with its sender and result code.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public interface DialogFinishedListener {

	public void onDialogFinished(Object sender, int resultCode);
	
}
