/*
 * Callback for a switch toggle, giving a constants string, position and checked state.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public interface OnSwitchClickListener {

	public void switchClicked (String constants, int position, boolean isChecked);
	
}
