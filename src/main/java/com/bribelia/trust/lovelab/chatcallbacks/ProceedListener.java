/*
 * Callback invoked to proceed, passing a single int argument.
 */
package com.bribelia.trust.lovelab.chatcallbacks;

public interface ProceedListener {

	public void	proceed(int proceed);
	
}
