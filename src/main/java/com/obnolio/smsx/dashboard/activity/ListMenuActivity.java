/*
 * Shows a list menu built from the inherited JSON info entries, with a background, a header image
 * and an optional subtitle. onCreate takes the title from the call path's fragment, then lets a
 * non-blank JSON title override it, and passes item clicks to forwardToNextActivity. A focus
 * change builds the list while menuItems is null, and sizes the header to the list width.
 * getMenuItems groups entries by resolved category in first-seen order. populateMenu shows a plain
 * list for one category and a sectioned list otherwise.
 */
package com.obnolio.smsx.dashboard.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obnolio.smsx.dashboard.adapter.MenuItemAdapter;
import com.obnolio.smsx.dashboard.adapter.SeparatedListAdapter;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.menu.MenuItem;
import com.obnolio.smsx.dashboard.model.Info;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONException;

public class  ListMenuActivity extends MenuBaseActivity {

	private static final String TAG = "ListMenuActivity";

	private ListView listView;
	private List<MenuItem> menuItems;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.menu);

		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

		ImageView bg = (ImageView) findViewById(R.id.menuBg);

		Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(helper.resourceToLocalPath(jsonInfo.getBackground()), false);
		bg.setImageBitmap(bitmap);

		/** title from the fragment of the call path, if any **/
		try {
			Bundle bundle = this.getIntent().getExtras();
			// The path extra is read as a URI, so a path ending in "#News" gives the title "News".
			URI resUri = new URI(bundle.getString(Config.intentExtraPath));
			// getFragment() decodes the fragment once; a missing one gives null, and so does a
			// missing bundle or path, by the NullPointerException catch. The default title is kept.
			String title = resUri.getFragment();
			if (null != title && title.trim().length() > 0) {
				this.setTitle(title);
			}
		} catch (URISyntaxException | NullPointerException e) {

		}


		TextView tv = (TextView)findViewById(R.id.menu_header_text);
		// The JSON title is applied after the fragment title, so it wins whenever it is not blank.
		if (jsonInfo.getTitle() != null && jsonInfo.getTitle().trim().length() > 0) {
			this.setTitle(YF.resourceStringByName(this, jsonInfo.getTitle()));
		}
		// A blank or missing subtitle hides the text view. Otherwise the subtitle is shown at the
		// base font size in pixels.
		if (jsonInfo.getSubTitle() == null || jsonInfo.getSubTitle().trim().length() == 0) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText( YF.resourceStringByName(this, jsonInfo.getSubTitle()));

			float downScale = FontHelper.getDownScale(this);
			float fontBase = FontHelper.getFontBase(this);
			float fontSizeBase = 1f * downScale * fontBase;
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase);
		}

		listView = (ListView) findViewById(R.id.menuList);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				try {
					// Clicks on rows that are not a MenuItem end in a ClassCastException, which is
					// printed and otherwise ignored.
					MenuItem menuItem = (MenuItem) parent.getItemAtPosition(position);
					forwardToNextActivity(menuItem);
				} catch (ClassCastException e) {
					e.printStackTrace();
				}
			}
		});
	}

	// Check when Activity has focus to make sure screen width has been calculated correctly
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		// populateMenu sets menuItems only when there is at least one category. With none, this
		// block runs again on every focus change.
		if (menuItems == null) {
			populateMenu();
			// Scale header image to the width of the list layout
			LinearLayout ll = (LinearLayout) this.findViewById(R.id.menuLinLayout);
			ImageView menuHeader = (ImageView) this.findViewById(R.id.menu_header);

			Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(helper.resourceToLocalPath(jsonInfo.getHeader()), false);
			menuHeader.setImageBitmap(bitmap);

			ViewGroup.LayoutParams hParams = menuHeader.getLayoutParams();
			if (null != bitmap) {
				// The header keeps its aspect ratio at the list width. A 600×200 bitmap in a 1080
				// px layout gives scale 1.8 and height 360.
				double scale = (1d * ll.getWidth()) / bitmap.getWidth();
				int h = (int) (bitmap.getHeight() * scale);
				hParams.height = h;
			} else {
				hParams.height = 0;
			}
			menuHeader.setLayoutParams(hParams);

			TextView view = (TextView) findViewById(R.id.menu_header_text);

			ListView lv = (ListView) findViewById(R.id.menuList);
			ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) lv.getLayoutParams();
			// The top and bottom margins are one thirtieth of the layout width, so 1080 px gives
			// 36.
			int scale= ll.getWidth()/30;
			params.setMargins(0, scale, 0, scale);

		}

	}

	private LinkedHashMap<String, List<MenuItem>> getMenu() {

		LinkedHashMap<String, List<MenuItem>> parts = new LinkedHashMap<String, List<MenuItem>>();

		try {
			parts = getMenuItems();

		} catch (JSONException e) {
			// A JSON failure is logged, and the empty map is returned, which gives an empty
			// sectioned list.
			Log.wtf(TAG, e.getMessage(), e);
		}

		return parts;
	}

	private void dePopulateMenu() {

	}

	private void populateMenu() {

		LinkedHashMap<String, List<MenuItem>> parts = getMenu();

		// With exactly one category, the list gets no section headers.
		if (parts.keySet().size() == 1) {
			this.menuItems = parts.get(parts.keySet().iterator().next());
			// Populate Menu with MenuItems
			MenuItemAdapter adapter = new MenuItemAdapter(getApplicationContext(), R.layout.menu_item, menuItems);
			listView.setAdapter(adapter);

		} else {
			SeparatedListAdapter separatedAdapter = new SeparatedListAdapter(getApplicationContext());

			// The LinkedHashMap keeps categories in first-seen order. menuItems ends as the last
			// category's list.
			for (String category : parts.keySet()) {
				this.menuItems = parts.get(category);

				MenuItemAdapter adapter = new MenuItemAdapter(getApplicationContext(), R.layout.menu_item, menuItems);
				separatedAdapter.addSection(category, adapter);
			}
			listView.setAdapter(separatedAdapter);
		}
	}

	protected LinkedHashMap<String, List<MenuItem>> getMenuItems() throws JSONException {
		LinkedHashMap<String, List<MenuItem>> parts = new LinkedHashMap<String, List<MenuItem>>();

		for (Info info : this.jsonInfoList) {
			// An empty entry shows the error screen, finishes the activity and stops the loop.
			// Entries read before it are still returned.
			if (info.isEmpty()) {
				YF.fireErrorIntent(this, R.string.err_title, R.string.err_json, this.getClass().getName());
				this.finish();
				break;
			}
			String category = YF.resourceStringByName(this, info.getCategory());
			String title = YF.resourceStringByName(this, info.getTitle());
			String subTitle = YF.resourceStringByName(this, info.getSubTitle());
			MenuItem item = new MenuItem(helper.resourceToLocalPath(info.getIcon()), title, subTitle, info.getSource(), info.getControllerType(), info.isScale(), Long.valueOf(info.getValidFrom()), Long.valueOf(info.getValidTill()));
			// Items with the same resolved category are grouped together even when their entries
			// are not adjacent.
			if (!parts.containsKey(category)) {
				parts.put(category, new ArrayList<MenuItem>());
			}
			parts.get(category).add(item);
		}

		return parts;
	}

}
