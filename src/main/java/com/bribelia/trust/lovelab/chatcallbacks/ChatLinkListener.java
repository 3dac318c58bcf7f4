/*
 * Callback receiving a selected link's object and an int who value.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public interface ChatLinkListener {

	public void chatFragmentLinkSelected(Object object, int who);
	
}
