/*
 * Wraps an Android Context to give screen, storage and database helpers. The constructor records
 * whether external storage can be read or written, and gets the two database helpers. The path
 * methods clean up a relative path and look it up by primary key in the PathEntry table through
 * the DatabaseHelper DAO. resourceToLocalPath calls hashForLocalPath, which calls
 * entryForLocalPath. Call onDestroy when finished; after it both helper getters return null.
 */
package com.obnolio.smsx.dashboard.helper;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.db.DatabaseHelper;
import com.obnolio.smsx.dashboard.db.SmsxDatabaseHelper;
import com.obnolio.smsx.dashboard.model.PathEntry;
import com.obnolio.smsx.dashboard.support.Config;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;

public class ContextHelper {
	
	private static final String TAG = "ContextHelper";
	
	private Context context;

	private DatabaseHelper databaseHelper = null;
	private SmsxDatabaseHelper smsxDatabaseHelper = null;

	/**
	 * Set only in the constructor, so sdReady and sdWriteable show the storage state at
	 * construction time and are never refreshed.
	 */
	private boolean sdReady = false;

    private boolean sdWriteable = false;

	public ContextHelper(Context c) {
		context = c;

		String state = Environment.getExternalStorageState();

		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			sdReady = true;
			sdWriteable = true;
		} else if (Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
			// We can only read the media
			sdReady = true;
			sdWriteable = false;
		} else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			sdWriteable = false;
			sdReady = false;
		}

		databaseHelper = DatabaseHelper.getHelper(context);
		smsxDatabaseHelper = SmsxDatabaseHelper.getHelper(context);
	}

	/* Must be called in onDestroy; closes and releases both database helpers.
	 */
	public void onDestroy() {
	    if ( databaseHelper != null ) {
	        databaseHelper.close();
	        // Setting the fields to null makes a second onDestroy do nothing, and makes
	        // getDatabaseHelper and getSmsxDatabaseHelper return null afterwards.
	        databaseHelper = null;
	    }
	    
	    if ( smsxDatabaseHelper != null ) {
	    	smsxDatabaseHelper.close();
	    	smsxDatabaseHelper = null;
	    }
	}

	/*
	 * falls back to ANDROID_ID when the telephony device id is not available
	 * */
	public String getSomeDeviceId(){
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		String deviceId = tm.getDeviceId();

		if ( deviceId == null ) {
			deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}

		return deviceId;
	}

	/**
	 * Scales the current text size so that the widest line fits maxWidth and all lines fit
	 * maxHeight, with the factor capped at maxScale. A zero width or height limit means the view's
	 * size minus its padding.
	 */
	protected void adjustTextScale(TextView textView, float maxScale,
								   float maxWidth, float maxHeight){
		if ( maxWidth == 0 )
			maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();

		if ( maxHeight == 0 )
			maxHeight = textView.getHeight() - textView.getPaddingTop() - textView.getPaddingBottom();

		final float k = 1;

		// Lines are split on LF or CRLF, and w is the widest line measured at the view's current
		// text size.
		String[] lines = textView.getText().toString().split("\\r?\\n");
		Paint p = new Paint();
		p.setTextScaleX(1f);
		p.setTextSize(textView.getTextSize());

		Rect bounds = new Rect();
		float w = 0;

		for ( int i = 0; i < lines.length; i ++){
			w = Math.max( w, k * p.measureText(lines[i]));
		}
		// The bounds of a fixed three-character sample give the height of one line, and this is
		// multiplied by the line count.
		p.getTextBounds("§µ{", 0, 3, bounds);

		float h = k * (bounds.bottom - bounds.top) * lines.length;
		// If every line is empty, w is 0 and scaleX is infinite, so the smaller of scaleY and
		// maxScale decides.
		float scaleX = maxWidth / w;
		final float scaleY = maxHeight / h;

		textView.setTextSize(0, textView.getTextSize() * Math.min(maxScale, Math.min(scaleX, scaleY)));
	}

	/**
	 * Returns resources without Config.localScheme unchanged, and returns null for null input. For
	 * local resources it returns Config.STORAGE_ROOT plus the stored hash, or null if no entry
	 * exists.
	 */
	public String resourceToLocalPath(String resource) {
		String ret = resource;

		if ( resource == null ) {
			ret = null;
		} else if ( resource.startsWith(Config.localScheme) ) {
			// Removes everything from the first '#' on, so scheme + "a/b.json#top" looks up
			// "a/b.json".
			resource = resource.replaceFirst("#.*", "");
			String hashFile = hashForLocalPath(resource.substring(Config.localScheme.length()));
		
			ret = hashFile == null ? null : Config.STORAGE_ROOT + hashFile;
		}

		return ret;
	}

	/**
	 * Finds the entry matching the hash and, if given, the path. If no such row exists but another
	 * path has the same hash, it inserts a FILE entry for localPath that copies that row's JSON
	 * info. Otherwise it returns null.
	 */
	public PathEntry ensuredPathEntryByHashPath(String hash, String localPath) {
		PathEntry ret = null;

		if ( hash == null ) {
		} else {
			try {
				Dao<PathEntry, String> dao = databaseHelper.getPathEntryDao();
				HashMap<String, Object> fv = new HashMap<String, Object>();
				fv.put("md5", hash);
				
				if ( localPath != null ) {
					fv.put("localPath", localPath);
				}
				
				List<PathEntry> list = dao.queryForFieldValues(fv);
				if ( list != null && list.size() > 0 ) {
					ret = list.iterator().next();
				} else if ( localPath != null ){
					// Repeats the query on the hash alone to find a row to copy from.
					fv.remove("localPath");
					
					list = dao.queryForFieldValues(fv);

					if ( list != null && list.size() > 0 ) {
						final PathEntry copyFrom = list.iterator().next();
						
						ret = new PathEntry(hash, localPath, PathEntry.PathEntryType.FILE, PathEntry.PathEntryRecurseType.ALL, 0);
						ret.setJsonInfo(copyFrom.getJsonInfo());

						dao.create(ret);
						
						Log.w(TAG, "duplicate hash created, new " + localPath + ", old " + copyFrom.getLocalPath());
					}
				}
			} catch ( SQLException e ) {
				Log.e(TAG, "Database exception", e);
				// Any database error, including a failed insert, makes the result null.
				ret = null;
			}
		}

		return ret;
	}

	public String jsonForLocalPath(String localPath) {
		String ret = null;

		if ( localPath == null ) {
		} else {
			// Strips one trailing and one leading slash, then merges double slashes. Example:
			// "/a//b/" becomes "/a//b", then "a//b", then "a/b", which is the primary key to
			// query.
			if ( localPath.length() > 0 && localPath.endsWith("/") ) {
				localPath = localPath.substring(0, localPath.length() - 1);
			}
		
			if( localPath.length() > 0 && localPath.startsWith("/") ) {
				localPath = localPath.substring(1);
			}
			
			localPath = localPath.replaceAll("//", "/");

			try {
				Dao<PathEntry, String> dao = databaseHelper.getPathEntryDao();
				
				PathEntry pe = dao.queryForId(localPath);
				
				if ( pe != null ) {
					ret = pe.getJsonInfo();
				}
			} catch ( SQLException e ) {
				Log.e(TAG, "Database exception", e);
				ret = null;
			}
		}

		return ret;
	}

	public String hashForLocalPath(String localPath) {
		String ret = null;

		PathEntry pe = entryForLocalPath(localPath);

		ret = pe == null ? null : pe.getMd5();

		return ret;
	}

	/**
	 * Normalizes the path the same way as jsonForLocalPath. Returns null for null input, for a
	 * missing row or on a database error.
	 */
	public PathEntry entryForLocalPath(String localPath) {
		PathEntry ret = null;

		if ( localPath == null ) {
		} else {
			if ( localPath.length() > 0 && localPath.endsWith("/") ) {
				localPath = localPath.substring(0, localPath.length() - 1);
			}
		
			if( localPath.length() > 0 && localPath.startsWith("/") ) {
				localPath = localPath.substring(1);
			}
			
			localPath = localPath.replaceAll("//", "/");

			try {
				Dao<PathEntry, String> dao = databaseHelper.getPathEntryDao();
				
				PathEntry pe = dao.queryForId(localPath);
				
				if ( pe != null ) {
					ret = pe;
				}
			} catch ( SQLException e ) {
				Log.e(TAG, "Database exception", e);
				ret = null;
			}
		}

		return ret;
	}

	public boolean isSdReady() {
		return sdReady;
	}

	public boolean isSdWriteable() {
		return sdWriteable;
	}

	public DatabaseHelper getDatabaseHelper() {
		return databaseHelper;
	}

	public SmsxDatabaseHelper getSmsxDatabaseHelper() {
		return smsxDatabaseHelper;
	}
}
