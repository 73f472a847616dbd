/*
 * Derives font sizing from screen metrics: a base size proportional to the screen width in pixels,
 * and a factor that shrinks fonts on wide screens.
 */
package com.obnolio.smsx.dashboard.helper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obnolio.smsx.dashboard.support.Config;

public class FontHelper {
	public static float getFontBase(Context context){
	
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		
		return metrics.widthPixels / Config.baseFontDisplayWidthFraction;
	}
	
	public static float getDownScale(Context context){
		return getDownScale(context, Config.bigDeviceFontDownscaleFactor, Config.bigDeviceFontDownscaleStartsAtInchWidth);
	}
	
	public static float getDownScale(Context context, float factor, float atWitdh){
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
	
		// Width in inches is widthPixels / xdpi. With factor 0.1 and threshold 4, a 6-inch screen
		// gives 1 - 2 × 0.1 = 0.8. At or below the threshold the result is 1.
		return 1 - Math.max(0, (metrics.widthPixels / metrics.xdpi) -  atWitdh) * factor;
	}
	
}
