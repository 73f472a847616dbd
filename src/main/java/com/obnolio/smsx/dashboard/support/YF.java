package com.obnolio.smsx.dashboard.support;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.obnolio.smsx.dashboard.activity.CompanyProfileActivity;
import com.obnolio.smsx.dashboard.activity.DataListMenuActivity;
import com.obnolio.smsx.dashboard.activity.ErrorActivity;
import com.obnolio.smsx.dashboard.activity.ExhibitorActivity;
import com.obnolio.smsx.dashboard.activity.FloorplanActivity;
import com.obnolio.smsx.dashboard.activity.ListMenuActivity;
import com.obnolio.smsx.dashboard.activity.NewsActivity;
import com.obnolio.smsx.dashboard.activity.WebViewActivity;
import com.obnolio.smsx.dashboard.shk.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

/**
 * Helpers shared by all screens: routing by controller type, string and bitmap look-ups, error
 * reports and checksums.
 */
public class YF {

	private static final String TAG = "YF";

	/**
	 * The heap limit in bytes that Config's bitmap tiers are measured against.
	 */
	public static long getHeapSize(Context context) {
		// The runtime's maximum heap in bytes, not the device's memory.
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * Logs the report and, once a storage root is known, saves it as a new file under
	 * errorReports/.
	 */
	public static void sendOrPostError(String report) {
		Log.e(TAG, report);
		// Until a storage root is set, the report only goes to the log.
		if (Config.STORAGE_ROOT == null) {
			return;
		}
		File dir = new File(Config.STORAGE_ROOT + Config.savingPostingExceptionLocalPath);
		dir.mkdirs();
		try {
			// createTempFile gives each report a unique name, so earlier reports are never
			// overwritten.
			FileWriter w = new FileWriter(File.createTempFile("error", ".txt", dir));
			w.write(report);
			w.close();
		} catch (IOException e) {
			// A failed write is logged and dropped; the report itself is already in the log.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	public static Bitmap decodeBitmapWithReasonableOptions(String path) {
		return decodeBitmapWithReasonableOptions(path, false);
	}

	/**
	 * Null where there is no such file. The flag is the callers' say on scaling, which the
	 * reasonable options already rule out.
	 */
	public static Bitmap decodeBitmapWithReasonableOptions(String path, boolean scaled) {
		// A null path or a missing file gives null without calling the decoder.
		if (path == null || !new File(path).isFile()) {
			return null;
		}
		return BitmapFactory.decodeFile(path, Config.reasonableBitmapOptions);
	}

	public static Bitmap decodeBitmapWithReasonableOptions(int resId, boolean scaled, Resources res) {
		return BitmapFactory.decodeResource(res, resId, Config.reasonableBitmapOptions);
	}

	public static void fireErrorIntent(Activity activity, int titleRes, int textRes, String add) {
		Intent intent = new Intent(activity, ErrorActivity.class);
		intent.putExtra("errorTitle", titleRes);
		intent.putExtra("errorText", textRes);
		intent.putExtra(Config.intentExtraPath, add);
		activity.startActivity(intent);
	}

	public static void startNextActivity(Activity activity, int controllerType, String path, boolean zoom) {
		HashMap<String, Object> extras = new HashMap<String, Object>();
		// Sent as a Boolean extra, which WebViewActivity reads under intentExtraZoom.
		extras.put(Config.intentExtraZoom, zoom);
		startNextActivity(activity, controllerType, path, extras);
	}

	/**
	 * Opens the screen of the controller type with the path and the given extras; a type without
	 * a screen opens the error screen.
	 */
	public static void startNextActivity(Activity activity, int controllerType, String path, HashMap<String, Object> extras) {
		Class<?> next;
		switch (controllerType) {
		// Only these controller types have a screen; the path always goes along under
		// intentExtraPath.
		case 1: next = ListMenuActivity.class; break;
		case 2: next = DataListMenuActivity.class; break;
		case 6: next = WebViewActivity.class; break;
		case 11: next = ExhibitorActivity.class; break;
		case 12: next = FloorplanActivity.class; break;
		case 16: next = NewsActivity.class; break;
		case 17: next = CompanyProfileActivity.class; break;
		default:
			fireErrorIntent(activity, R.string.err_title, R.string.err_callparaminconsistent, path);
			return;
		}
		Intent intent = new Intent(activity, next);
		intent.putExtra(Config.intentExtraPath, path);
		for (Map.Entry<String, Object> e : extras.entrySet()) {
			// Booleans and Longs keep their type as extras, any other value is sent as its
			// toString(), and null values are left out.
			if (e.getValue() instanceof Boolean) {
				intent.putExtra(e.getKey(), (Boolean) e.getValue());
			} else if (e.getValue() instanceof Long) {
				intent.putExtra(e.getKey(), (Long) e.getValue());
			} else if (e.getValue() != null) {
				intent.putExtra(e.getKey(), e.getValue().toString());
			}
		}
		activity.startActivity(intent);
	}

	public static String localizeRecourceUrl(String url) {
		// Every "#locale#" in the url becomes the current locale.
		return url == null ? null : url.replace("#locale#", Config.CURRENT_LOCALE);
	}

	/**
	 * "#name" gives the string resource of that name; any other text is returned as it is.
	 */
	public static String resourceStringByName(Context context, String s) {
		if (s != null && s.startsWith("#")) {
			int id = context.getResources().getIdentifier(s.substring(1), "string", context.getPackageName());
			// An unknown name gives id 0, and the text is then returned unchanged with its "#".
			if (id != 0) {
				return context.getString(id);
			}
		}
		return s;
	}

	public static String getMD5Checksum(String file) throws NoSuchAlgorithmException, IOException {
		MessageDigest md = MessageDigest.getInstance("MD5");
		InputStream in = new FileInputStream(file);
		try {
			// Read in 8 KB blocks, so memory use does not grow with the file size.
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				md.update(buffer, 0, n);
			}
		} finally {
			// Closed even when reading fails.
			in.close();
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : md.digest()) {
			// Two lowercase hex digits per byte: 16 digest bytes give 32 characters, and byte 0x0a
			// becomes "0a".
			sb.append(String.format("%02x", b));
		}
		return sb.toString();
	}
}
