/*
 * Holds the app's shared static settings: fixed scheme, file, directory and intent-extra names,
 * plus mutable values that other code assigns, such as VERSION_NAME, STORAGE_ROOT and
 * CURRENT_LOCALE. Class initialization runs the static block, which picks bitmap decode options
 * from YF.getHeapSize and installs SavingPostingUncaughtExceptionHandler as the default handler
 * for uncaught exceptions. getBaseUrl and getCurrentLocaleId read the mutable fields, so they
 * reflect whatever was assigned last. Two step methods move eeValue and set bits in fakeFlags, and
 * two helpers ask ConnectivityManager about connectivity.
 */
package com.obnolio.smsx.dashboard.support;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Oft zu veränderende Konfigurationswerte (inbes. Staging) bzw. Version der Anwendung
 *
 */
public class Config {
	
	public final static String localScheme = "local://";
	public final static String fileScheme = "file://";
	
	public static String CURRENT_LOCALE = null;
	/**
	 * "%v" is replaced by the first three characters of VERSION_NAME in getBaseUrl. The system
	 * property smsx.baseUrl points the app at another content server.
	 */
	public final static String baseUrlTemplate = System.getProperty("smsx.baseUrl", "http://%v.dashboard.app.example/");
	public final static int baseFontDisplayWidthFraction = 22;
	/**
	 * Ab welcher Bildschirmbreite (Inch) die Schrift verkleinert werden soll
	 */
	public static float bigDeviceFontDownscaleStartsAtInchWidth;
	public final static float bigDeviceFontDownscaleFactor = 0.17f;
	public final static String baseUrlHashPath = "md5s/";
	
	public static String VERSION_NAME = "0.0";
	
	public final static String AD_HEADER = localScheme + "graphics/heads/adspace.png";
	
	/**
	 * Null until assigned; SavingPostingUncaughtExceptionHandler puts it directly before
	 * savingPostingExceptionLocalPath to build the heap dump path, so it must end with a path
	 * separator.
	 */
	public static String STORAGE_ROOT = null;
	public final static String dirInfoFile = "info.json";
	public final static String infoFile = "info.json";
	public final static String smsxJsonFile = "json/smsx-dashboard.json";
	public final static String jsonDir = "json/";
	public final static String htmlDir = "html/";
	public final static String programmSnippetsDir = htmlDir + "programm/";
	public final static String fakeIndexHash = "0018154711890l8c0841d74522945347";
	public final static String htmlExtension = ".html";
	
	public final static String graphicsDir = "graphics/";
	public final static String iconsDir = graphicsDir + "icons/";
	public final static String backgroundsDir = graphicsDir + "backgrounds/";
	
	public final static String savingPostingExceptionLocalPath = "errorReports/";
	
	public final static String intentExtraCaller = "caller";
	public final static String intentExtraEndDate = "endDate";
	public final static String intentExtraPath = "path";
	public final static String intentExtraStartDate = "startDate";
	public final static String intentExtraTitle = "title";
	public final static String intentExtraZoom = "zoom";
	
	public final static String partSuffix = ".part";
	public static int eeValue = 0;
	public final static String restScript = ".yins/";
	/**
	 * Bits are only ORed in here: value 2 when eeValue reaches 5, value 1 when it reaches 55.
	 */
	private static int fakeFlags = 0;
	
	public static int getFakeFlags() {
		return fakeFlags;
	}
	
	public static int getEeValue() {
		return eeValue;
	}
	
	/**
	 * On 5 or 55 it sets the bit and restarts eeValue at 0; any other value keeps accumulating.
	 * Example from 0: three setEeMinOneValue calls give -3, setEeMulMinTwoValue gives 6, and one
	 * more setEeMinOneValue gives 5, which sets bit 2. Direct writes to the public eeValue are not
	 * checked until the next step.
	 */
	private static void checkFlags() {
		switch (eeValue) {
		case 5:
			fakeFlags |= 2;
			eeValue=0;
			break;
		case 55:
			fakeFlags |= 1;
			eeValue=0;
			break;
		}
	}
	
	public static void setEeMinOneValue() {
		eeValue -= 1;
		checkFlags();
	}
	
	public static void setEeMulMinTwoValue() {
		eeValue *= -2;
		checkFlags();
	}
	
	private static long availableHeap = 0;
	public static int animateGraphicsSubSample = 0;
	protected static final BitmapFactory.Options reasonableBitmapOptions = new BitmapFactory.Options();
	/**
	 * Compares the value from YF.getHeapSize(null) against 2^27, 2^26, 3*2^24 and 3*2^23. The top
	 * tier uses ARGB_8888, and the lower tiers use RGB_565 with animateGraphicsSubSample 1, 2 and
	 * 4. Below the last threshold, inSampleSize 2 halves each dimension and
	 * animateGraphicsSubSample becomes 0. Example: 60000000 lands in the 50331648 tier, giving
	 * RGB_565 and 2. The shared options object is changed in place.
	 */
	public static void setReasonableBitmapOptions() {
		availableHeap = YF.getHeapSize(null);
		if(availableHeap>=134217728) {
			Config.reasonableBitmapOptions.inSampleSize = 1;
			Config.reasonableBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Config.reasonableBitmapOptions.inScaled = false;
			Config.animateGraphicsSubSample = 1;
		} else if(availableHeap>=67108864) {
			Config.reasonableBitmapOptions.inSampleSize = 1;
			Config.reasonableBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			Config.reasonableBitmapOptions.inScaled = false;
			Config.animateGraphicsSubSample = 1;
		} else if(availableHeap>=50331648) {
			Config.reasonableBitmapOptions.inSampleSize = 1;
			Config.reasonableBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			Config.reasonableBitmapOptions.inScaled = false;
			Config.animateGraphicsSubSample = 2;
		} else if(availableHeap>=25165824) {
			Config.reasonableBitmapOptions.inSampleSize = 1;
			Config.reasonableBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			Config.reasonableBitmapOptions.inScaled = false;
			Config.animateGraphicsSubSample = 4;
		} else {
			Config.reasonableBitmapOptions.inSampleSize = 2;
			Config.reasonableBitmapOptions.inPreferredConfig = Bitmap.Config.RGB_565;
			Config.reasonableBitmapOptions.inScaled = false;
			Config.animateGraphicsSubSample  = 0;
		}
	}
	
	
	public static String getBaseUrl() {
		if(VERSION_NAME!=null) {
			return baseUrlTemplate.replace("%v", VERSION_NAME.substring(0, 3));
		}
		return null;
	}
	
	/**
	 * @return  little hack - only de has own language
	 */
	public static int getCurrentLocaleId() {
		// Calling equals on the literal accepts a null CURRENT_LOCALE; anything but exactly
		// "de_DE", including null, maps to 2.
		if("de_DE".equals(CURRENT_LOCALE)) return 1;
		return 2;
		
	}
	
	
	public static final double assumedMostWideRatio = 1.33d;
	public static final double assumedMostNarrowDeviceRatio = 1.77d;
	
	public static final double assumedDeviceRatio = 1.5;

	static {
		// Static fields are initialized in textual order before this block, so
		// reasonableBitmapOptions already exists here.
		setReasonableBitmapOptions();
		// The handler is built before it is installed, so its constructor captures the previous
		// default.
		Thread.setDefaultUncaughtExceptionHandler(new SavingPostingUncaughtExceptionHandler());
		bigDeviceFontDownscaleStartsAtInchWidth = 2.5f;
	}

	/**
	 * Prüft, ob eine Internetverbindung zur Verfügung steht (Voraussetzung in manifest!)
	 * @param context um ConnectivityManager zu bekommen
	 */
	public static boolean hasInternetConnection(Context context) {
		// Only Wi-Fi, then mobile, is checked; a null NetworkInfo counts as disconnected, and any
		// other network type yields false.
		ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		if ( ( null!=wifi ) && (wifi.isConnected() ) ) return true; 
		else if ( ( null!=mobile ) && (mobile.isConnected() ) ) return true;
		return false;
	}

	/**
	 * Prüft, ob eine Wifi -Verbindung zur Verfügung steht (Voraussetzung in manifest!)
	 * @param context um ConnectivityManager zu bekommen
	 */
	public static boolean hasWifiConnection(Context context) {
		ConnectivityManager connec = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		if ( ( null!=wifi ) && (wifi.isConnected() ) ) return true; 
		return false;
	}

}
