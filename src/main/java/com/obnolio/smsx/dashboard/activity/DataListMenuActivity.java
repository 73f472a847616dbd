/*
 * Shows a searchable list of database rows whose model class, column keys, images and texts come
 * from the inherited jsonInfo, and opens the next screen for a chosen row. onCreate sets the
 * title, background and search box and wires search edits and item clicks. The first focus gain
 * sizes the header, fonts, placeholder and list margins from the measured layout; every focus gain
 * reruns populateMenu with empty search text. populateMenu closes the previous database iterator
 * before opening a new one and handing its raw cursor to a CursorItemAdapter, and onDestroy closes
 * the last one.
 */
package com.obnolio.smsx.dashboard.activity;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.j256.ormlite.android.AndroidDatabaseResults;
import com.j256.ormlite.dao.CloseableIterator;
import com.obnolio.smsx.dashboard.adapter.CursorItemAdapter;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.net.URI;
import java.net.URISyntaxException;
import java.sql.SQLException;

public class DataListMenuActivity extends MenuBaseActivity {
	private static final String TAG = "DataListMenuActivity";
	private ListView listView = null;
	private TextView searchInput;
	private TextView tvPlaceholderContent;
	/**
	 * Iterator whose raw cursor the current adapter reads; closed and cleared before each new
	 * query and on destroy.
	 */
	private CloseableIterator dbCursorIterator = null;

	private boolean viewScalingDone = false;
	private String virtualModelClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 取得子類Models
		virtualModelClass = jsonInfo.getModelClass();
		setContentView(R.layout.menu);

		// 設定背景
		ImageView bg = (ImageView) findViewById(R.id.menuBg);
		Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(helper.resourceToLocalPath(jsonInfo
				.getBackground()), false);
		bg.setImageBitmap(bitmap);

		// The path extra is parsed as a URI and a non-blank fragment becomes the title; a missing
		// bundle or extra raises NullPointerException and a malformed path URISyntaxException,
		// both ignored so the default title stays.
		try {
			Bundle bundle = getIntent().getExtras();
			URI resUri = new URI(bundle.getString(Config.intentExtraPath));

			// getFragment() decodes the fragment once
			String title = resUri.getFragment();
			if (title != null && title.trim().length() > 0) {
				setTitle(title);

			}
		} catch (URISyntaxException | NullPointerException e) {

		}

		TextView tv = (TextView) findViewById(R.id.menu_header_text);
		tv.setVisibility(View.GONE);

		/* 標題 */
		if (jsonInfo.getTitle() != null && jsonInfo.getTitle().trim().length() > 0) {
			// Set after the fragment title, so a non-blank title in jsonInfo takes precedence.
			setTitle(YF.resourceStringByName(this, jsonInfo.getTitle()));
		}
		listView = (ListView) findViewById(R.id.menuList);
		searchInput = (TextView) findViewById(R.id.menu_search_input);
		tvPlaceholderContent = (TextView) findViewById(R.id.menu_placeholder_content_text);

		// 顯示搜尋框
		if (jsonInfo.isListSearch()) {
			searchInput.setVisibility(View.VISIBLE);
		} else {
			searchInput.setVisibility(View.GONE);
		}
		searchInput.setHint(R.string.searchHint);

		searchInput.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			// Each edit reruns the query with the whole current text.
			public void afterTextChanged(Editable s) {
				try {
					// 顯示結果

					populateMenu(searchInput.getText().toString());
				} catch (SQLException e) {

					Log.e(TAG, e.getMessage(), e);
				}

			}
		});

		// item click handler
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				try {
					Cursor selectedItemCursor = (Cursor) parent.getItemAtPosition(position);

					int followingControllerType = jsonInfo.getControllerType();
					// -1 in jsonInfo means each row's followingControllerType column decides the
					// next screen; any other value applies to every row.
					if (followingControllerType == -1) {
						followingControllerType = selectedItemCursor.getInt(selectedItemCursor
								.getColumnIndex("followingControllerType"));
					}

					// get the path
					String virtualPath = selectedItemCursor.getString(selectedItemCursor
							.getColumnIndex("_id"));

					// When a list id key is configured, that column replaces _id as the path for
					// the next screen.
					if (jsonInfo.getListIdKey() != null) {
						virtualPath = selectedItemCursor.getString(selectedItemCursor
								.getColumnIndex(jsonInfo.getListIdKey()));

					}

					// and start the next activity
					YF.startNextActivity(DataListMenuActivity.this, followingControllerType,
							YF.localizeRecourceUrl(virtualPath), false);
				} catch (ClassCastException e) {
					Log.e(TAG, e.getMessage(), e);
				}
			}
		});
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);

		// 固定比例
		if (!viewScalingDone) {
			// Sizing needs the measured layout, so it waits for the first focus change and is
			// never repeated afterwards.
			viewScalingDone = true;
			LinearLayout ll = (LinearLayout) findViewById(R.id.menuLinLayout);

			// scale header to width of screen
			ImageView menuHeader = (ImageView) findViewById(R.id.menu_header);

			Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(helper.resourceToLocalPath(jsonInfo
					.getHeader()), false);
			menuHeader.setImageBitmap(bitmap);

			ViewGroup.LayoutParams hParams = menuHeader.getLayoutParams();
			if (bitmap != null) {
				// The header keeps its aspect ratio at the layout's width: a 540×200 image in a
				// 1080-wide layout scales by 2.0 to height 400; with no image the header collapses
				// to height 0.
				double scale = (double) ll.getWidth() / bitmap.getWidth();
				int h = (int) (bitmap.getHeight() * scale);
				hParams.height = h;
			} else {
				hParams.height = 0;
			}

			menuHeader.setLayoutParams(hParams);

			// 設定字體大小
			float down = 1 * FontHelper.getDownScale(this);
			// The placeholder text uses 1.2 times this base size and the subtitle the base itself.
			float fontSizeBase = FontHelper.getFontBase(this) * down;

			TextView tv = (TextView) findViewById(R.id.menu_header_text);

			if (jsonInfo.getTitle() != null && jsonInfo.getTitle().trim().length() > 0) {
				setTitle(YF.resourceStringByName(this, jsonInfo.getTitle()));
			}

			// 當查找列表為空，顯示訊息！
			if (jsonInfo.getContent() != null && jsonInfo.getContent().trim().length() > 0) {
				tvPlaceholderContent.setText(YF.resourceStringByName(this, jsonInfo.getContent()));
				tvPlaceholderContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1.2F);
			}
			if (jsonInfo.getSubTitle() != null && jsonInfo.getSubTitle().trim().length() != 0) {
				tv.setText(YF.resourceStringByName(this, jsonInfo.getSubTitle()));
				tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1);
			} else {
				tv.setVisibility(View.GONE);
			}

			// 設定列表的space
			ListView lv = (ListView) findViewById(R.id.menuList);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();

			// Integer division sets both top and bottom list margins, e.g. 1080 / 30 = 36 px; the
			// values are written into the existing layout params object.
			int scale = ll.getWidth() / 30;
			params.setMargins(0, scale, 0, scale);

		}

		// Every focus gain reloads with empty search text, not with the current search box
		// content.
		if (hasFocus) {
			try {
				populateMenu("");
			} catch (SQLException e) {

				Log.e(TAG, e.getMessage(), e);
			}
		}

	}

	@Override
	protected void onDestroy() {
		// The cursor is closed before the base class tears down.
		dePopulateMenu();
		super.onDestroy();
	}

	private void dePopulateMenu() {
		// A null iterator is skipped, so repeated calls only clear the field.
		if (dbCursorIterator != null)
			dbCursorIterator.closeQuietly();
		dbCursorIterator = null;
	}

	private void populateMenu(String searchText) throws SQLException {
		// Closing first keeps at most one iterator open; the still-attached adapter holds the
		// closed cursor until the new adapter replaces it.
		dePopulateMenu();

		try {
			// hint: title alias and icon alias match preset columns used
			// by CursorItemAdapter.
			// we connect these to the actually column names in the model
			// class (assuming they match the values from the JSONInfo node)

			dbCursorIterator = helper.getSmsxDatabaseHelper().buildListQueryIterator(virtualModelClass,
					searchText);

			// Only title and icon columns come from jsonInfo; the subtitle key and the adapter's
			// fourth argument are null.
			String titleKey = jsonInfo.getListTitleKey();
			String subTitleKey = null;
			String iconKey = jsonInfo.getListIconKey();

			// The raw Android cursor beneath the ORMLite results goes to the adapter, which reads
			// rows from it while the iterator stays open.
			@SuppressWarnings("unchecked")
			AndroidDatabaseResults results = (AndroidDatabaseResults) dbCursorIterator
					.getRawResults();
			CursorItemAdapter adapter = new CursorItemAdapter(DataListMenuActivity.this,
					results.getRawCursor(), titleKey, null, subTitleKey, iconKey);

			listView.setAdapter(adapter);

			// 當查找列表為空，顯示訊息！
			if (results.getRawCursor().getCount() == 0) {
				tvPlaceholderContent.setVisibility(View.VISIBLE);
			} else {
				tvPlaceholderContent.setVisibility(View.GONE);
			}

		} catch (Exception ex) {
			// On any failure the iterator is closed and cleared, and the list, whose adapter read
			// the cursor closed above, is emptied.
			Log.e(TAG, ex.getMessage(), ex);
			listView.setAdapter(null);
			if (dbCursorIterator != null)
				dbCursorIterator.closeQuietly();
			dbCursorIterator = null;
		}
	}

}
