/*
 * Callback pair: one for API updates with tag, value and location, one for details.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public interface UpdateListener {

	public void updateApi(int which_update, String tag, int value, Double location);
	public void updateDetails(int screen_orientation, String message);
	
}
