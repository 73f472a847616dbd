package com.obnolio.smsx.dashboard.activity;

import android.os.Bundle;
import android.view.KeyEvent;

import com.obnolio.smsx.dashboard.menu.MenuItem;
import com.obnolio.smsx.dashboard.model.Info;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.util.HashMap;
import java.util.List;

/**
 * MenuBaseActivity: Base for every Activity that shall display menu items.
 **/
public class MenuBaseActivity extends BaseActivity {

	/** general description of the JSON file's content */
	protected Info jsonInfo = null;
	/** list of menu items as provided by the JSON file */
	protected List<Info> jsonInfoList;

	/**
	 * Make sure the we do fade out on leaving.
	 * 
	 */
	@Override
	protected void onPause() {
		// Overrides the exit animation with a slide to the right for all menu screens.
		overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
		super.onPause();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

       boolean result = super.onKeyDown(keyCode, event);


    // Long presses of the menu key are reported as handled whatever the superclass returned.
    if (keyCode == KeyEvent.KEYCODE_MENU) {
        if (event.isLongPress()) {
            // consume long presses of the menu key
            result = true;
        }
    }

       return result;

}
	
	/**
	 * Loads the JSON info for the "path" extra, or shows an error and
	 * finishes if it is missing or invalid.
	 * 
	 * @param savedInstanceState
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// get Intent's Bundle extra
		Bundle bundle = getIntent().getExtras();

		// test preference
		if (bundle == null) {
			// Each failure path reports an error and finishes, so subclasses must check
			// isFinishing() or jsonInfo before using it. Index 2 of the stack trace is taken as
			// the caller's line for the report.
			YF.fireErrorIntent(this, R.string.err_title,
					R.string.err_callparammissing, new StringBuilder(
							getClass().getName()).append("\n")
							.append(Thread.currentThread().getStackTrace()[2]
									.getLineNumber()).toString());
			finish();
		} else if (!bundle.containsKey(Config.intentExtraPath)) {
			YF.fireErrorIntent(this, R.string.err_title,
					R.string.err_callparammissing, new StringBuilder(
							getClass().getName()).append("\n")
							.append(Thread.currentThread().getStackTrace()[2]
									.getLineNumber()).toString());
			finish();
		} else if (!getHelper().isSdReady()) {
			YF.fireErrorIntent(this, R.string.err_title, R.string.err_sd,
					new StringBuilder(getClass().getName()).append("\n")
							.append(Thread.currentThread().getStackTrace()[2]
									.getLineNumber()).toString());
			finish();
		} else {
			// "path" is a resource path resolved to a local file; an unreadable or empty file ends
			// up in the err_json branch.
			jsonInfo = new Info(helper.resourceToLocalPath(bundle.getString(Config.intentExtraPath)));
			if (jsonInfo.isEmpty()) {
				YF.fireErrorIntent(this, R.string.err_title, R.string.err_json,
						new StringBuilder(getClass().getName()).append("\n")
								.append(bundle.getString(Config.intentExtraPath)).toString());
				finish();
			} else {
				jsonInfoList = jsonInfo.getList();
				overridePendingTransition(R.anim.in_from_right,
						R.anim.out_to_left);
			}
		}

	}

	/**
	 * Starts an Activity and passes through the parameters as given.
	 * 
	 * @param menuItem
	 *            a MenuItem describing the desired new Activity and its
	 *            parameters term
	 */
	protected void forwardToNextActivity(MenuItem menuItem) {
		// put all extras in a map
		HashMap<String, Object> extras = new HashMap<String, Object>();
		// These extra keys are what the next activity reads; whether zoom is enabled is passed
		// through as a Boolean.
		extras.put(Config.intentExtraZoom, menuItem.isEnableZoom());
		extras.put(Config.intentExtraStartDate, menuItem.getStartDate());
		extras.put(Config.intentExtraEndDate, menuItem.getEndDate());
		extras.put(Config.intentExtraTitle, menuItem.getTitle());

		YF.startNextActivity(this, menuItem.getControllerType(),
				YF.localizeRecourceUrl(menuItem.getPath()), extras);
	}

}
