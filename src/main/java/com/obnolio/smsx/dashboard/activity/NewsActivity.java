/*
 * Shows one news item chosen by a numeric id passed in the path extra. onCreate checks the extras
 * and storage, parses the id and sets up the layout. The content is built on the first window
 * focus, when view widths are known: the database row's title and text, one button per exhibitor
 * matching its exhibitor id, and a picture scaled to the layout's width. Any missing parameter,
 * unreadable id or failed news query sends an error screen and finishes.
 */
package com.obnolio.smsx.dashboard.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.model.SmsxExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxNews;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.io.File;
import java.sql.SQLException;
import java.util.Iterator;

public class NewsActivity extends BaseActivity {

    private static final String TAG = "NewsActivity";

    /**
     * onWindowFocusChanged runs on every focus change, and this flag limits content building to
     * the first one.
     */
    private boolean viewParamsInitialized = false;

    /**
     * Set in onCreate and read in onWindowFocusChanged to select the news row.
     */
    private Integer displayItemId = null;

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        // Sets the shared storage root here because this activity can be opened directly and
        // relies on that root for every image path below. Without storage there is no such
        // folder, and the storage check below shows the error.
        File filesDir = getExternalFilesDir(null);
        if (filesDir != null) {
            Config.STORAGE_ROOT = filesDir.getAbsolutePath() + "/";
        }

        // get Intent's Bundle extra
        Bundle bundle = getIntent().getExtras();

        // test preference
        if (bundle == null) {
            YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, new StringBuilder(getClass().getName())
                    .append("\n").append(Thread.currentThread().getStackTrace()[2].getLineNumber()).toString());
            finish();
        } else if (!bundle.containsKey(Config.intentExtraPath)) {
            YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, new StringBuilder(getClass().getName())
                    .append("\n").append(Thread.currentThread().getStackTrace()[2].getLineNumber()).toString());
            finish();
        } else if (!getHelper().isSdReady()) {
            YF.fireErrorIntent(this, R.string.err_title, R.string.err_sd, new StringBuilder(getClass().getName()).append("\n")
                    .append(Thread.currentThread().getStackTrace()[2].getLineNumber()).toString());
            finish();
        } else {
            try {
                // A value such as "12" gives id 12. A non-numeric value like "abc" throws, shows
                // the error and returns before any layout is set.
                displayItemId = Integer.parseInt(bundle.getString(Config.intentExtraPath));
            } catch (Exception e) {
                YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, new StringBuilder(getClass().getName())
                        .append("\n").append(Thread.currentThread().getStackTrace()[2].getLineNumber()).toString());
                finish();
                return;
            }
            overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
            setContentView(R.layout.news);
            final ImageView backgroundView = (ImageView) findViewById(R.id.newsBg);
            // Images are read from the storage root under a hashed local path, which is why the
            // root is set above.
            Bitmap tmpBg = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT
                    + helper.hashForLocalPath("graphics/backgrounds/baseback.png"), false);
            backgroundView.setImageBitmap(tmpBg);
            setTitle(YF.resourceStringByName(this, "#txtNews"));
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (!viewParamsInitialized) {
            viewParamsInitialized = true;

            // Font sizes are in pixels: the base size scaled down by the helper's factor, times
            // 1.2 for the title and 1.0 for the body.
            float fontFactor = FontHelper.getDownScale(this);
            float fontSizeBase = fontFactor * FontHelper.getFontBase(this);
            Dao<SmsxNews, Long> sDao;
            QueryBuilder<SmsxNews, Long> qB;
            SmsxNews item;
            try {
                sDao = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxNews.class);
                qB = sDao.queryBuilder();
                // Queries by primary key and uses only the first row returned.
                qB.where().eq("_id", displayItemId);
                CloseableIterator<SmsxNews> newsIter = sDao.iterator(qB.prepare());
                item = newsIter.next();
                newsIter.closeQuietly();
            } catch (SQLException e) {
                YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, new StringBuilder(getClass().getName())
                        .append("\n").append(Thread.currentThread().getStackTrace()[2].getLineNumber()).toString());
                finish();
                return;
            }
            // title
            TextView tvTitle = (TextView) findViewById(R.id.newsTitle);
            // A null or whitespace-only title hides the title view entirely.
            if (item.getTitle() != null && item.getTitle().trim().length() > 0) {
                tvTitle.setText(item.getTitle());
                tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1.2F);
            } else {
                tvTitle.setVisibility(View.GONE);
            }
            // text
            TextView tvText = (TextView) findViewById(R.id.newsText);
            // Turns both the escaped two-character sequences backslash-r backslash-n and any br
            // tag into real line breaks. For example, the text a\r\nb<br/>c becomes three lines.
            tvText.setText(item.getText().replaceAll("\\\\r\\\\n", "\n").replaceAll("<br[^>]*>", "\n"));
            tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1.0F);
            // insert exhibitors
            Dao<SmsxExhibitor, Long> exhibitorDao;
            QueryBuilder<SmsxExhibitor, Long> exhibitorQB;
            try {
                exhibitorDao = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxExhibitor.class);
                exhibitorQB = exhibitorDao.queryBuilder();
                // Each exhibitor whose exhibitorId matches the news item gets its own inflated row
                // with a button that opens that exhibitor.
                exhibitorQB.where().eq("exhibitorId", item.getExhibitorId());
                Iterator<SmsxExhibitor> exhibitorIter = exhibitorDao.iterator(exhibitorQB.prepare());
                LinearLayout rowLayout;
                LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                while (exhibitorIter.hasNext()) {
                    final SmsxExhibitor exh = exhibitorIter.next();
                    rowLayout = (LinearLayout) layoutInflater.inflate(R.layout.snippet_exhibitor, null);
                    Button fairButton = (Button) rowLayout.findViewById(R.id.newsEhibitorButton);
                    fairButton.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1.0F);
                    // decorate with info
                    fairButton.setText(exh.getName());
                    // decorate with onclick
                    fairButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The exhibitor's local id is passed as the path string of the next
                            // activity.
                            YF.startNextActivity(NewsActivity.this, 11, exh.getLocalId().toString(), true);
                        }
                    });
                    ((LinearLayout) findViewById(R.id.newsExhibitorLayout)).addView(rowLayout);
                }
            } catch (SQLException e) {
                // ignore
            }
            // insert image
            ImageView img = (ImageView) findViewById(R.id.newsImage);
            Bitmap myBitmap = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT + helper.hashForLocalPath(item.getPicture()),
                    false);
            img.setImageBitmap(myBitmap);
            ViewGroup.LayoutParams hParams = img.getLayoutParams();
            if (myBitmap != null) {
                // final image size
                LinearLayout tmpLay = (LinearLayout) findViewById(R.id.newsLinLayout);
                // Scales the bitmap to the layout width minus twice the left margin, keeping its
                // aspect ratio. For example, width 1000 and margin 20 give 960; a 480x300 bitmap
                // then has ratio 2.0 and becomes 960x600.
                int left_margin = ((LinearLayout.LayoutParams) img.getLayoutParams()).leftMargin;
                int right_margin = 2 * left_margin;
                double ratio = 1.0 * (tmpLay.getWidth() - right_margin) / myBitmap.getWidth();
                int finalHeigt = (int) (myBitmap.getHeight() * ratio);
                hParams.height = finalHeigt;
                hParams.width = tmpLay.getWidth() - ((LinearLayout.LayoutParams) img.getLayoutParams()).leftMargin * 2;
                img.setLayoutParams(hParams);
            } else {
                // With no decodable picture the image view is removed from the layout.
                img.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The activity is finished explicitly before the default back handling runs.
        finish();
        super.onBackPressed();
    }
}
