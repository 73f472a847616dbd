/*
 * Loads an image file and returns a BitmapDrawable scaled either by a factor or to exact pixel
 * dimensions.
 */
package com.obnolio.smsx.dashboard.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obnolio.smsx.dashboard.support.YF;

public class ImageHelper {
	public static Drawable resize(final Context context, final String path, final float scale){
		 
		Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(path);
		 
		int width = bitmap.getWidth();
		int height = bitmap.getHeight(); 
		 
		// The scaled size is truncated, so 101 × 0.5 gives 50. The filter flag false gives
		// unfiltered scaling.
		int newWidth = (int) (width * scale);
		int newHeight = (int) (height * scale);
		 
		// recreate the new Bitmap
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);
		// make a Drawable from Bitmap to allow to set the BitMap
		// to the ImageView, ImageButton or what ever
		return new BitmapDrawable(context.getResources(), resizedBitmap);
	}
	
	/**
	 * Scales to the exact width and height given, without keeping the aspect ratio. Returns null
	 * when the file cannot be decoded.
	 */
	public static Drawable resize(final Context context, final String path, final int newWidth, final int newHeight){
		 
		Bitmap bitmap = BitmapFactory.decodeFile(path);
		
		if ( bitmap == null ) {
			return null;
		}
		 
		Bitmap resizedBitmap = Bitmap.createScaledBitmap(bitmap, newWidth, newHeight, false);

		return new BitmapDrawable(context.getResources(), resizedBitmap);
	}
}
