package com.obnolio.smsx.dashboard.activity;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.io.File;

/**
 * 
 * ErrorActivity error handler
 * 
 */
public class ErrorActivity extends Activity {
	// definitions
	private static final String TAG = "ErrorActivity";
	private Button errorButton = null;

	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.error, menu);
		getActionBar().setHomeButtonEnabled(true);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		return true;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Static config is set here since this activity may start with no earlier activity having
		// initialised it; getExternalFilesDir returns null when storage is unavailable, and the
		// root is then left as it is.
		File filesDir = getExternalFilesDir(null);
		if (filesDir != null) {
			Config.STORAGE_ROOT = filesDir.getAbsolutePath() + "/";
		}
		// find all the version information and store in static variables, for
		// later use
		try {
			// A missing package info leaves VERSION_NAME unchanged.
			Config.VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}

		// - show error text and optional description / subdescription
		// get intent bundle
		Bundle bundle = getIntent().getExtras();

		// look for needed information in the bundle, and if not exist or empty,
		// exit immediately
		if (bundle == null || bundle.getInt("errorTitle") == 0
				|| bundle.getInt("errorText") == 0) {
			// everything requested is not there or information out of range
			finish();

			// report the missing information
			YF.sendOrPostError( "ErrorActivity\nNo Intent Bundle / Text / Description in ErrorActivity");
		} else {

			// no critical errors, continue to build contents of error activity
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			setContentView(R.layout.error);
			errorButton = (Button) findViewById(R.id.errorExitButton);
			errorButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					finish();
				}
			});

			TextView errorTitle = (TextView) findViewById(R.id.errorTitle);
			TextView errorText = (TextView) findViewById(R.id.errorText);
			TextView errorAdd = (TextView) findViewById(R.id.errorAdd);

			// setup background image
			ImageView bg = (ImageView) findViewById(R.id.errorBg);
			// Uses the bundled drawable, not external storage, so the error screen does not depend
			// on the storage that may have failed.
			Bitmap background = YF.decodeBitmapWithReasonableOptions(
					R.drawable.bg_error, false, getResources());
			bg.setImageBitmap(background);

			setTitle(R.string.err_titlebar);
			// Both values are string resource ids; a 0 id is rejected above, before getString is
			// reached.
			errorTitle.setText(getString(bundle.getInt("errorTitle")));
			errorText.setText(getString(bundle.getInt("errorText")));

			// supplemental
			if (bundle.containsKey(Config.intentExtraPath)) {
				errorAdd.setText(bundle.getString(Config.intentExtraPath));
			}
		}
	}

	/**
	 * Any selected menu item closes the activity
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		finish();
		return true;
	}

	/* OnBackPress */
	public void onBackPressed() {

		// finish is called before super, which would also finish the activity.
		finish();

		super.onBackPressed();
	}
}
