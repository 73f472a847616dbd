/*
 * Fills and returns a new ActivityManager.MemoryInfo snapshot of the device's memory state, taken
 * from the activity service.
 */
package com.obnolio.smsx.dashboard.helper;

import android.app.ActivityManager;
import android.content.Context;

public class MemInfo {
	public static ActivityManager.MemoryInfo getCurrentMemInfo(Context ctx){
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		
		ActivityManager activityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		activityManager.getMemoryInfo(mi);
		
		return mi;
	}
}
