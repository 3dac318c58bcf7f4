/*
 * Finished-task callback, with a second form that adds an int part.
 */
package com.bribelia.trust.lovelab.fromoldapp.utils;

public interface TaskCompleteListenerV2 {
	 void onTaskCompleteV2(Object result);
	 void onTaskCompleteV2(Object result,int part);
}
