/*
 * Reads a profile id from the "path" extra, loads that SmsxCompanyProfile row from the smsx
 * database and shows its title and text over a stored background image. Any failure on the way,
 * from a missing extra to a failed query, opens the error screen and calls finish() before a
 * layout is set. Text sizes follow the same FontHelper base that the list adapters use.
 */
package com.obnolio.smsx.dashboard.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.model.SmsxCompanyProfile;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.sql.SQLException;

/**
 * Shows one company profile, chosen by its numeric id in the "path" extra.
 */
public class CompanyProfileActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        SmsxCompanyProfile item = null;
        try {
            // A missing extras bundle, a missing extra or text that is not a whole number throws a
            // RuntimeException. The catch below swallows it, so item stays null.
            int id = Integer.parseInt(getIntent().getExtras().getString(Config.intentExtraPath));
            Dao<SmsxCompanyProfile, Long> dao = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxCompanyProfile.class);
            item = helper.getSmsxDatabaseHelper().queryFirstForEq(dao, "_id", id);
        } catch (SQLException | RuntimeException e) {
        }
        // This one check covers every failure above. The return keeps the rest of onCreate from
        // touching views that were never inflated.
        if (item == null) {
            YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, getClass().getName());
            finish();
            return;
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        setContentView(R.layout.companyprofile);
        setTitle(YF.resourceStringByName(this, "#txtCompanyProfile"));
        // YF returns null when the file is missing, which leaves the background empty instead of
        // failing.
        Bitmap tmpBg = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT
                + helper.hashForLocalPath("graphics/backgrounds/baseback.png"), false);
        ((ImageView) findViewById(R.id.comprofileBg)).setImageBitmap(tmpBg);

        // Sizes are in pixels. With a base of 20 px the title gets 24 px and the text gets 20 px.
        float fontSizeBase = FontHelper.getDownScale(this) * FontHelper.getFontBase(this);
        TextView tvTitle = (TextView) findViewById(R.id.comprofileTitle);
        tvTitle.setText(item.getTitle());
        tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1.2F);
        TextView tvText = (TextView) findViewById(R.id.comprofileText);
        tvText.setText(item.getText());
        tvText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizeBase * 1.0F);
    }
}
