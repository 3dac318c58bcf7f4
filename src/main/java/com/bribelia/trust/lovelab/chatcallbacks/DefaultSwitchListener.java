/*
 * Callback asking the implementer to switch to a default at a position.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public interface DefaultSwitchListener {

	public void	switchToDefault(int position);
	
}
