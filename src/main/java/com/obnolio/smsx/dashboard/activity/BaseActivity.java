package com.obnolio.smsx.dashboard.activity;

import android.app.Activity;
import android.os.Bundle;

import com.obnolio.smsx.dashboard.helper.ContextHelper;

/**
 * Base of the app's screens: holds the ContextHelper from onCreate until onDestroy.
 */
public class BaseActivity extends Activity {

	protected ContextHelper helper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		helper = new ContextHelper(this);
	}

	@Override
	protected void onDestroy() {
		// Released before super.onDestroy, while the activity is still whole; onCreate must have
		// created the helper first.
		helper.onDestroy();
		super.onDestroy();
	}

	public ContextHelper getHelper() {
		return helper;
	}
}
