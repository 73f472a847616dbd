/*
 * Shows a grid of dashboard tiles read from a JSON file under the storage root, and opens the next
 * screen for a tapped tile. onCreate checks storage, loads the Info container and its list, and
 * sets the background; any failure shows the error screen and finishes. Each time the window gains
 * focus, the cell and tile sizes are derived from the measured layout and a fresh ImageAdapter is
 * attached. getView builds each tile from its list entry and keeps that entry's source, controller
 * type and zoom flag in a ViewHolder tag, which onItemClick reads back.
 */
package com.obnolio.smsx.dashboard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnolio.smsx.dashboard.model.Info;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.util.List;

public class DashboardActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private Info jsonInfo;
	private List<Info> jsonInfoList;
	private int width, height;
	private int boxWidth, boxHeight;
	private int itemWidth, itemHeight;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard);

		// Storage is checked first because both the JSON and the background image are read from
		// files under Config.STORAGE_ROOT.
		if (!getHelper().isSdReady()) {
			// if not then finish the activity and return
			YF.fireErrorIntent(this, R.string.err_title, R.string.err_sd,
					getClass().getName() + "\n");
			finish();
		} else {
			// build path for dashboard JSON file and read into JSONInfo
			// object
			jsonInfo = new Info(Config.STORAGE_ROOT
					+ helper.hashForLocalPath("json/dashboard.json"));

			// if empty list, then got badly formatted JSON, finish activity and
			// return
			if (jsonInfo.isEmpty()) {
				YF.fireErrorIntent(this, R.string.err_title, R.string.err_json, getClass()
						.getName());
				finish();
			} else {
				// get list from container object
				jsonInfoList = jsonInfo.getList();

				// setup background image
				ImageView bg = (ImageView) findViewById(R.id.dashboardBg);
				Bitmap bitmap = YF
						.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT
								+ helper.hashForLocalPath("graphics/backgrounds/dashboard.png"), false);
				bg.setImageBitmap(bitmap);


				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			}
		}
	}

	/**
	 * When an existing instance is brought forward, only the slide transition is replayed; the new
	 * intent is neither stored nor read.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void onItemClick(AdapterView<?> parent, View v, int position,
			long id) {
		// Tile data comes from the ViewHolder tag set in getView, since the adapter's getItem
		// returns null and getItemId returns 0.
		ImageAdapter.ViewHolder vh = (ImageAdapter.ViewHolder) v.getTag();
		YF.startNextActivity(this, vh.controllerType, YF.localizeRecourceUrl(vh.resource), vh.enableZoom);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		// The layout has a measured size only once the window is shown, so sizing waits for focus;
		// it reruns and attaches a new adapter on every focus gain.
		if (hasFocus) {
			RelativeLayout rl = (RelativeLayout) findViewById(R.id.dashboard_layout);
			width = rl.getWidth();
			height = rl.getHeight();
			// create adapter for icon adapter with icon paths
			GridView gridview = (GridView) findViewById(R.id.dashboardGrid);
			ImageAdapter ia = new ImageAdapter(this);
			gridview.setAdapter(ia);

			// click listener for grid view
			gridview.setOnItemClickListener(this);

			// 設定位置
			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) gridview
					.getLayoutParams();
			// A factor of 0 gives a top margin of 0 at any height, and the grid takes the full
			// layout height.
			int margin = (int) (rl.getHeight() * 0);
			lp.setMargins(0, margin, 0, 0);

			// 設定大小
			lp.height = (int) (rl.getHeight() * 1.0);

			// 設定格子布局大小
			boxWidth = (int) (width * 0.5);
			// getView reads these fields, so they must be set before the grid builds its item
			// views; a 1000×1600 layout gives 500×400 cells and 450×360 tiles.
			boxHeight = (int) (height * 0.25);
			// 設定ITEM大小
			itemWidth = (int) (width * 0.45);
			itemHeight = (int) (height * 0.75 * 0.3);
			
			gridview.setOnTouchListener(new View.OnTouchListener() {

				public boolean onTouch(View v, MotionEvent event) {
					// Returning true consumes drag moves so the grid does not scroll; other
					// actions return false and still reach the item click listener.
					return (event.getAction() == MotionEvent.ACTION_MOVE);
				}

			});

		}
	}

	class ImageAdapter extends BaseAdapter {
		private Context context;

		public ImageAdapter(Context c) {
			context = c;
		}

		public int getCount() {
			return jsonInfoList.size();
		}

		public Object getItem(int position) {
			return null;
		}

		public long getItemId(int position) {
			return 0;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;
			ViewHolder holder;
			// build view holder for newly inflated views, reuse it otherwise
			if (v == null) {
				LayoutInflater inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				// Inflated without a parent, so the root's XML layout attributes do not apply and
				// the cell size is set explicitly below.
				v = inflater.inflate(R.layout.dashboard_item, null);
				holder = new ViewHolder();
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			// build bitmap based on relative path from JSONInfo object
			String iconRes = jsonInfoList.get(position).getIcon();
			Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(helper.resourceToLocalPath(iconRes));

			TextView text = (TextView) v.findViewById(R.id.dashboard_icon_text);
			ImageView icon = (ImageView) v
					.findViewById(R.id.dashboard_icon_img);

			LinearLayout box = (LinearLayout) v
					.findViewById(R.id.dashboard_box);

			// 設置格子布局大小事件
			AbsListView.LayoutParams lpGrid = new AbsListView.LayoutParams(boxWidth,
					boxHeight);
			v.setLayoutParams(lpGrid);

			// 設置Item大小
			LinearLayout.LayoutParams lpBox = new LinearLayout.LayoutParams(
					itemWidth, itemHeight);
			// Each side gets a third of the width left by two tiles plus a third of that left by
			// two cells; width 1000, tiles 450 and cells 500 give 100/3 + 0 = 33 px.
			lpBox.leftMargin = (int) ((width - itemWidth * 2)
					* 0.3333333 + (width - boxWidth * 2)
					* 0.3333333);
			lpBox.rightMargin = (int) ((width - itemWidth * 2)
					* 0.3333333 + (width - boxWidth * 2)
					* 0.3333333);
			// Top and bottom get a quarter of the height left by three tiles plus a quarter of
			// that left by three cells; height 1600, tiles 360 and cells 400 give 130 + 100 = 230
			// px.
			lpBox.topMargin = (int) ((height - itemHeight * 3)
					* 0.25 + (height - boxHeight * 3) * 0.25);
			lpBox.bottomMargin = (int) ((height - itemHeight * 3)
					* 0.25 + (height - boxHeight * 3) * 0.25);

			box.setLayoutParams(lpBox);

			// 設定圖大小
			LinearLayout.LayoutParams lpIcon = new LinearLayout.LayoutParams(
					(int) (width * 0.15), (int) (width * 0.15));
			// The icon is square, 15% of the layout width on each side, e.g. 150 px for a width of
			// 1000.
			icon.setLayoutParams(lpIcon);

			icon.setImageBitmap(bitmap);
			String title = YF.resourceStringByName(DashboardActivity.this,
					jsonInfoList.get(position).getTitle());
			text.setText(title);
			// Holder fields are overwritten on every call, so a recycled view carries its current
			// position's data when clicked.
			holder.resource = jsonInfoList.get(position).getSource();
			holder.controllerType = jsonInfoList.get(position).getControllerType();
			holder.enableZoom = jsonInfoList.get(position).isScale();
			return v;
		}

		class ViewHolder {
			public String resource;
			public int controllerType;
			public boolean enableZoom;
		}
	}
}
