/*
 * Draws the stands of one exhibition hall as tappable boxes on a zoomable layout, and shows the
 * exhibitors at a tapped stand in a popup. onNewIntent reads a path made of a hall name,
 * optionally followed by a slash and a floorplan id. It looks up the hall and stores the id. Each
 * time the window gains focus, populateHall clears the layout and rebuilds the boxes from the
 * hall's floorplan rows, scaled to the measured layout size. Taps reach onSimpleClick, which
 * hit-tests the boxes by their layout margins. The highlighted box in frontView and the popup's
 * contents are shared by the tap, highlight and back handlers.
 */
package com.obnolio.smsx.dashboard.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.model.SmsxExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxFloorplan;
import com.obnolio.smsx.dashboard.model.SmsxHall;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;
import com.obnolio.smsx.dashboard.view.SimpleClickListener;
import com.obnolio.smsx.dashboard.view.ZoomableRelativeLayout;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class FloorplanActivity extends BaseActivity implements SimpleClickListener {

	private static final String TAG = "FloorplanActivity";

	private SmsxHall hall = null;
	/**
	 * Floorplan id from the call path that is highlighted on the first build. Any value not above
	 * zero means none, and populateHall sets it back to -1 once used.
	 */
	private int initialHighlightFpId = -1;
	private LinearLayout popupLayout;
	private PopupWindow popupwindow;

	/**
	 * The stand box currently highlighted, or null. checkLowLightCurrentEntry tests taps against
	 * it and clears it.
	 */
	private TextView frontView = null;
	private ZoomableRelativeLayout zoomableRelativeLayout;
	/**
	 * Share of the layout's width and height kept as an outer margin. For a layout 1000 px wide,
	 * 0.02 gives a 20 px offset.
	 */
	private static final float additionalBorderPercent = .02f;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The extras are parsed before the content view is set, so hall and initialHighlightFpId
		// are in place when a focus gain runs populateHall. On bad extras the activity is
		// finished.
		onNewIntent(this.getIntent());
		setContentView(R.layout.floorplan);

		zoomableRelativeLayout = (ZoomableRelativeLayout) findViewById(R.id.floorplanLayout);
		zoomableRelativeLayout.setSimpleClickListener(this);

		// Popup initialisation stuff
		popupwindow = new PopupWindow(this);
		// The popup holds a vertical list inside a scroll view, so a stand with many exhibitors
		// scrolls within the height set in highlightAndShowPopup.
		popupLayout = new LinearLayout(this);
		ScrollView popupScrollview = new ScrollView(this);
		popupLayout.setOrientation(LinearLayout.VERTICAL);
		popupScrollview.addView(popupLayout);
		popupwindow.setContentView(popupScrollview);

		// Background image
		ImageView bg = (ImageView) findViewById(R.id.floorplanBg);
		Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT + helper.hashForLocalPath("graphics/backgrounds/baseback.png"), false);
		bg.setImageBitmap(bitmap);
	}

	@Override
	protected void onNewIntent(Intent intent) {

		super.onNewIntent(intent);
		// Get hall information passed to this Activity

		/* Call String format: hallSysName/fpId */

		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			// Each failure reports the class name and a line number read from the current stack
			// trace, then finishes the activity.
			YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			this.finish();
			return;
		}
		if (!bundle.containsKey(Config.intentExtraPath)) {
			YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			this.finish();
			return;
		}
		if (!this.getHelper().isSdReady()) {
			YF.fireErrorIntent(this, R.string.err_title, R.string.err_sd, getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			this.finish();
			return;
		}

		try {
			// "Hall1/42" splits into the hall name "Hall1" and floorplan id 42. With no slash,
			// only the hall is looked up and nothing is highlighted.
			String[] fpInfos = bundle.getString(Config.intentExtraPath).split("/");
			@SuppressWarnings("unused")
			Dao<SmsxFloorplan, Long> fpDao = this.helper.getSmsxDatabaseHelper().getSmsxDao(SmsxFloorplan.class);
			Dao<SmsxHall, Long> hDao = this.helper.getSmsxDatabaseHelper().getSmsxDao(SmsxHall.class);
			// A path naming no hall is reported as a failed query, so populateHall always has a hall.
			hall = this.helper.getSmsxDatabaseHelper().queryFirstForEq(hDao, "objectInfo", fpInfos[0]); // hallSysName
			if (hall == null) {
				throw new SQLException("no hall " + fpInfos[0]);
			}
			if (fpInfos.length > 1) {
				initialHighlightFpId = Integer.parseInt(fpInfos[1]); // FloorPlan ID
			}
		} catch (SQLException e) {
			YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
			this.finish();
			return;
		}
		// The slide transition is set only when all extras were valid.
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	// Check when Activity has focus to make sure screen width has been calculated correctly
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {

		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			// Old boxes are removed first, so repeated focus gains don't stack duplicate boxes.
			zoomableRelativeLayout.removeAllViews();
			populateHall();
		}
	}

	private void populateHall() {

		float downScale = FontHelper.getDownScale(this);
		float fontBase = FontHelper.getFontBase(this);

		try {

			float fontSizeBase = 1f * downScale * fontBase;

			Dao<SmsxFloorplan, Long> fpDao = this.helper.getSmsxDatabaseHelper().getSmsxDao(SmsxFloorplan.class);
			// Every floorplan row of the hall. Each row is one stand of one exhibitor.
			List<SmsxFloorplan> fpList = fpDao.queryForEq("hallSysName", hall.getHallSysName());

			/** calculate additional space on left and top side **/

			// Layout size
			int width = Math.round(zoomableRelativeLayout.getWidth() * (1 - additionalBorderPercent));
			// The usable area is 98% of the layout. The 2% offsets below shift every box right and
			// down.
			int height = Math.round(zoomableRelativeLayout.getHeight() * (1 - additionalBorderPercent));
			int additionalBorderX = Math.round(zoomableRelativeLayout.getWidth() * additionalBorderPercent);
			int additionalBorderY = Math.round(zoomableRelativeLayout.getHeight() * additionalBorderPercent);

			// Content size
			double virtualRatio = 1d * height / Config.assumedMostNarrowDeviceRatio;
			// The content width comes from the height and an assumed narrowest device ratio, so
			// the plan keeps one shape on wider screens. For example, height 980 with a ratio of
			// 1.4 gives virtualWidth 700.
			int virtualWidth = (int) virtualRatio;

			// Centres the content horizontally. With width 1000 and virtualWidth 700, borderX is
			// 150.
			int borderX = ((width - virtualWidth) / 2);

			// Determine origin and size of the whole coordinate-frame
			// Initialize with max width and height
			int maxX = 0;
			// The bounding box reads even entries as x and odd entries as y, for every row with
			// coords, including rows that are not drawn. maxX and maxY start at 0, so the box
			// always reaches at least 0.
			int minX = Integer.MAX_VALUE;
			int maxY = 0;
			int minY = Integer.MAX_VALUE;
			for (SmsxFloorplan fp : fpList) {
				if (fp.getCoords() != null) {
					List<String> coords = Arrays.asList(fp.getCoords().split("\\s*,\\s*"));
					for (int i = 0; i < coords.size(); i++) {
						if (i % 2 == 0) {
							minX = Math.min(minX, Integer.parseInt(coords.get(i)));
							maxX = Math.max(maxX, Integer.parseInt(coords.get(i)));
						} else {
							minY = Math.min(minY, Integer.parseInt(coords.get(i)));
							maxY = Math.max(maxY, Integer.parseInt(coords.get(i)));
						}

					}
				}
			}

			// The scale is source units per pixel. The larger of the two ratios makes the whole
			// box fit both ways. For extents 1400 by 490 with virtualWidth 700 and height 980,
			// scaleX is 2 and scaleY is 0.5, so scale is 2 and the y extent takes 245 px.
			float scaleX = Math.abs(maxX - minX) * 1.f / virtualWidth * 1.f;
			float scaleY = Math.abs(maxY - minY) * 1.f / height * 1.f;
			float scale = Math.max(scaleX, scaleY);

			// Now add stands to the layout
			for (SmsxFloorplan fp : fpList) {
				if (fp.getCoords() != null) {
					List<String> coords = Arrays.asList(fp.getCoords().split("\\s*,\\s*"));

					// Only rows with exactly four numbers, read as corners x1,y1,x2,y2, become
					// boxes. The box size is the difference between the corners.
					if (coords.size() == 4) {
						// Example: with x1 = minX + 300, scale 2, borderX 150 and
						// additionalBorderX 20, iconX1 is 20 + 150 + 150 = 320.
						int iconX1 = additionalBorderX + Math.round((Integer.parseInt(coords.get(0)) - minX) / scale + borderX);
						int iconY1 = additionalBorderY + Math.round((Integer.parseInt(coords.get(1)) - minY) / scale);
						int iconX2 = additionalBorderX + Math.round((Integer.parseInt(coords.get(2)) - minX) / scale + borderX);
						int iconY2 = additionalBorderY + Math.round((Integer.parseInt(coords.get(3)) - minY) / scale);

						TextView t = new TextView(this);
						// The tag carries the floorplan row, so hit-testing and highlighting can
						// find the row behind each box.
						t.setTag(fp);

						RelativeLayout.LayoutParams layoutParamsButton = new RelativeLayout.LayoutParams(iconX2 - iconX1, iconY2 - iconY1);
						layoutParamsButton.leftMargin = iconX1;
						layoutParamsButton.topMargin = iconY1;
						t.setLayoutParams(layoutParamsButton);

						t.setBackgroundColor(getResources().getColor(R.color.standColor));
						t.setText(fp.getStand());
						// The stand label is a third of the base font size, set in pixels.
						t.setTextSize(TypedValue.COMPLEX_UNIT_PX, 0.33f * fontSizeBase);
						t.setPadding(0, 0, 0, 0);

						zoomableRelativeLayout.addView(t, layoutParamsButton);
					}
				}
			}
			// Highlight the floorplan entry passed with the call, once
			if (initialHighlightFpId > 0) {
				// queryForId gives null for an unknown id, and highlightAndShowPopup then only
				// dismisses the popup. Resetting to -1 stops later rebuilds from reopening it.
				SmsxFloorplan highFp = fpDao.queryForId((long) initialHighlightFpId); // FloorPlan ID
				highlightAndShowPopup(highFp);
				initialHighlightFpId = -1;
			}

		} catch (SQLException e) {
			// Query failures are only logged. The layout keeps whatever boxes were already added.
			Log.e(TAG, e.getMessage(), e);
		}
	}

	/**
	 * Returns true after un-highlighting, clearing and closing the popup when the tap lands
	 * strictly inside the highlighted box. Returns false for any other point, or when nothing is
	 * highlighted. The box bounds are the same layout margins and size used to place it.
	 */
	private boolean checkLowLightCurrentEntry(float eventX, float eventY) {

		if (frontView != null) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) frontView.getLayoutParams();
			if (p.leftMargin < eventX && p.leftMargin + p.width > eventX && p.topMargin < eventY && p.topMargin + p.height > eventY) {
				frontView.setBackgroundColor(getResources().getColor(R.color.standColor));
				frontView = null;
				popupLayout.removeAllViews();
				popupwindow.dismiss();
				return true;
			}
		}
		return false;
	}

	private void highlightEntry(SmsxFloorplan highlightFp) {

		TextView tv;

		for (int i = 0; i < zoomableRelativeLayout.getChildCount(); i++) {

			tv = (TextView) zoomableRelativeLayout.getChildAt(i);
			SmsxFloorplan fp = (SmsxFloorplan) tv.getTag();
			// Every box is repainted, so only matching boxes stay highlighted. If several boxes
			// match, frontView ends as the last one.
			if (fp.getId().equals(highlightFp.getId())) {
				// Remember highlighted TextView
				frontView = tv;
				tv.setBackgroundColor(getResources().getColor(R.color.standColorHighlight));
			} else {
				tv.setBackgroundColor(getResources().getColor(R.color.standColor));
			}
		}

		if (frontView != null) {
			// Draws the highlighted box above any overlapping boxes. This also moves it to the end
			// of the child list, which changes the order the hit-test loop walks.
			frontView.bringToFront();
		}
	}

	@Override
	public boolean onSimpleClick(float eventX, float eventY) {

		// A tap on the highlighted box only un-highlights it. Otherwise, the first box in child
		// order that contains the point gets the popup. The method always returns true, even when
		// nothing was hit.
		if (!checkLowLightCurrentEntry(eventX, eventY)) {
			TextView tv;
			for (int i = 0; i < zoomableRelativeLayout.getChildCount(); i++) {

				tv = (TextView) zoomableRelativeLayout.getChildAt(i);
				SmsxFloorplan fp = (SmsxFloorplan) tv.getTag();
				RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) tv.getLayoutParams();
				if (pm.leftMargin < eventX && pm.leftMargin + pm.width > eventX && pm.topMargin < eventY && pm.topMargin + pm.height > eventY) {
					highlightAndShowPopup(fp);
					return true;
				}
			}
		}
		return true;
	}

	private void highlightAndShowPopup(SmsxFloorplan fp) {

		// Closes any earlier popup before its list is refilled.
		popupwindow.dismiss();

		if (null != fp) {
			// The popup is as wide as the layout minus 2% on each side, so 1000 px gives 960.
			int width = Math.round(zoomableRelativeLayout.getWidth() * (1 - 2 * additionalBorderPercent));
			int additionalBorderX = Math.round(zoomableRelativeLayout.getWidth() * additionalBorderPercent);
			// Rows sharing the hall and stand are the exhibitors at that stand. Each gets one line
			// in the popup.
			HashMap<String, Object> otherFpQueryValue = new HashMap<String, Object>();
			otherFpQueryValue.put("hallSysName", fp.getHallSysName());
			otherFpQueryValue.put("stand", fp.getStand());

			popupLayout.removeAllViews();

			float downScale = FontHelper.getDownScale(this);
			float fontBase = FontHelper.getFontBase(this);
			float fontSizeBase = 1f * downScale * fontBase;
			int numExhibitors = 0;
			try {
				List<SmsxFloorplan> allFpListAtPosition = this.helper.getSmsxDatabaseHelper().getDao(SmsxFloorplan.class).queryForFieldValues(otherFpQueryValue);
				for (SmsxFloorplan fpFromList : allFpListAtPosition) {

					SmsxExhibitor ex = this.helper.getSmsxDatabaseHelper().queryFirstForEq(this.helper.getSmsxDatabaseHelper().getDao(SmsxExhibitor.class), "exhibitorId", fpFromList.getExhibitorId());
					// a stand of an exhibitor that is not in the data gets no line
					if (ex == null) {
						continue;
					}
					String exhibitorName = ex.getName();

					// Counts only the lines actually shown. The count sets the popup height below.
					numExhibitors++;

					LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
					textParams.setMargins(15, 15, 15, 15);
					TextView popupText = new TextView(this);

					popupText.setTextColor(getResources().getColor(R.color.whitish));
					popupText.setText(YF.resourceStringByName(this, "#txtHall") + " " + fp.getHallIdentifier() + " " + YF.resourceStringByName(this, "#txtStand") + " " + fp.getStand() + "\n" + exhibitorName);
					popupText.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The exhibitor comes from the tag set on this text view below. It
							// opens the next activity with type 11 and the exhibitor's local id.
							SmsxExhibitor ex = (SmsxExhibitor) v.getTag();
							YF.startNextActivity(FloorplanActivity.this, 11, ex.getLocalId().toString(), false); // Exhibitor-Detail
						}

					});
					popupText.setTextSize(TypedValue.COMPLEX_UNIT_PX, 1f * fontSizeBase);
					popupText.setTag(ex);
					popupLayout.addView(popupText, textParams);
				}
			} catch (SQLException e) {
				Log.e(TAG, e.getMessage(), e);
			}

			popupwindow.showAtLocation(popupLayout, Gravity.TOP, 0, 0);

			// The popup sits one eighth of the layout height down. Its height is 4 × fontSizeBase
			// per exhibitor, capped at a third of the layout. Example: fontSizeBase 20 with 3
			// exhibitors gives 240, under the cap of 400 for a layout 1200 high. With no
			// exhibitors shown, the height is 0.
			popupwindow.update(0, zoomableRelativeLayout.getHeight() / 8, width, Math.min(zoomableRelativeLayout.getHeight() / 3, Math.round(numExhibitors * 1f * fontSizeBase * 4f)));

			highlightEntry(fp);
		}
	}

	@Override
	public void onBackPressed() {

		// The first back press closes an open popup; only a second one leaves the activity.
		if (popupwindow.isShowing()) {
			popupwindow.dismiss();
		} else {
			this.finish();
			super.onBackPressed();
		}
	}

}
