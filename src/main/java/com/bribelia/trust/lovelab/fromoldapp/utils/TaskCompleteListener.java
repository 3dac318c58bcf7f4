/*
 * Callback for a finished task; NumbersDialog passes an Integer or null.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

public interface TaskCompleteListener {
	public void onTaskComplete(Object result);
}
