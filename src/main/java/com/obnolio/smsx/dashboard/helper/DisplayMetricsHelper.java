/*
 * Converts between dp and pixels for a given display scale, rounding to the nearest pixel one way
 * and truncating the other.
 */
package com.obnolio.smsx.dashboard.helper;

public class DisplayMetricsHelper {
	public static int dpToPx(float scale, float dp){
		return (int) ( dp * scale + 0.5f );
	}
	
	public static int pxToDp(float scale, float px){
		return (int) ((px - 0.5f)/scale);
	}
}
