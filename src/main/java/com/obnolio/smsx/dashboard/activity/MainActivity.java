/*
 * Runs the welcome screen. It binds a download service and an import service, and once both are
 * connected it asks for download id 0 and polls progress into a bar every 250 ms. When the
 * download finishes without failures, it starts the import and keeps polling. After a successful
 * import it offers two language buttons, which store the locale and move on to the dashboard. Any
 * failure shows an exit button instead, and an expired data set forwards to the expiry screen. The
 * field currentkey is shared state between the polling runnable and the callbacks, and it decides
 * which service is read on each tick.
 */
package com.obnolio.smsx.dashboard.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.j256.ormlite.dao.Dao;
import com.obnolio.smsx.dashboard.model.Info;
import com.obnolio.smsx.dashboard.model.PathEntry;
import com.obnolio.smsx.dashboard.model.SmsxSetting;
import com.obnolio.smsx.dashboard.service.DataImportService;
import com.obnolio.smsx.dashboard.service.HashDownloadService;
import com.obnolio.smsx.dashboard.shk.Application;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.sql.SQLException;

public class MainActivity extends BaseActivity {
    private final static String TAG = "MainActivity";

    private Handler barHandler;
    private Runnable barRunnable;
    /**
     * Poll state: -2 means wait without reading any service, 0 or more is the download id being
     * polled, and 361 marks the import phase. Any other negative value, such as the -1 set in
     * onDestroy, makes the runnable stop reposting itself.
     */
    private long currentkey = -2;

    /**
     * The two service fields are set by the connections below, and both must be non-null before
     * onBoundService runs.
     */
    private HashDownloadService boundService;
    private DataImportService dataService;

    /**
     * Kept in a field so both language click listeners update and persist the same settings row.
     */
    private SmsxSetting tsSetting;

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return true;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);

        overridePendingTransition(R.anim.in_scalefade, R.anim.hold);

        setContentView(R.layout.welcome);
        final ImageView backgroundView = (ImageView) findViewById(R.id.mainBg);
        Bitmap tmpBg = YF.decodeBitmapWithReasonableOptions(R.drawable.bg_welcome, false, getResources());
        backgroundView.setImageBitmap(tmpBg);

        Log.i(TAG, "DEVID:" + getHelper().getSomeDeviceId());

        Intent intent = new Intent(this, HashDownloadService.class);
        // The two bindings may complete in either order, and whichever connection arrives second
        // triggers onBoundService.
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        intent = new Intent(this, DataImportService.class);
        bindService(intent, dataServiceConnection, Context.BIND_AUTO_CREATE);

        // get version name
        TextView version = (TextView) findViewById(R.id.version);
		try {
			version.setText(getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			// no worries, yet
		}

    }

    protected void onBoundService() {
        // Starts in the waiting state so ticks that fire before the download request is registered
        // read no counters.
        currentkey = -2;
        // polls the progress of the download (key >= 0) or of the data import (key 361)
        barRunnable = new Runnable() {

            @Override
            public void run() {
                if (currentkey == -2) {
                    // While waiting, the runnable only reschedules itself.
                    barHandler.postDelayed(this, 250);
                } else if (currentkey >= 0) {
                    long cnt = -1;
                    ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarMain);

                    // During the import phase the counters come from dataService. Otherwise they
                    // come from the download service's per-id counters for currentkey.
                    if (currentkey == 361) {
                        cnt = dataService.getCountPending();
                        pb.setMax(dataService.getCountTotal().intValue());
                        pb.setProgress(dataService.getCountDone().intValue());
                    } else {
                        cnt = boundService.getCountPending(currentkey);
                        pb.setMax(boundService.getCountTotal(currentkey).intValue());
                        pb.setProgress(boundService.getCountDone(currentkey).intValue());
                    }
                    if (cnt == 0) {
                        // The key is copied first, and currentkey is reset before the callback
                        // runs. This order matters because onDownloadExecuted may set currentkey
                        // to 361, and a reset made after the call would overwrite that and stall
                        // the import polling.
                        long key = currentkey;
                        if (currentkey == 361) {
                            currentkey = -2;
                            onImportDone(!dataService.getImportFailed());
                        } else {
                            currentkey = -2;
                            onDownloadExecuted(key);
                        }
                    }
                    // Reschedules even after completion, so the next tick sees either -2 (keep
                    // waiting) or 361 (poll the import).
                    barHandler.postDelayed(this, 250);
                }
            }

        };
        barHandler = new Handler();
        barHandler.postDelayed(barRunnable, 250);

        int loadingKey = R.string.welcomeLoadingDataOffline;
        if (Config.hasInternetConnection(this)) {
            loadingKey = R.string.welcomeLoadingDataOnline;
        }
        // Registers the download request with id 0, which onDownloadExecuted treats as the step
        // that leads to the import.
        boundService.addResourceToCheck(0, "", Config.fakeIndexHash,
                PathEntry.PathEntryType.DIRINDEX, PathEntry.PathEntryRecurseType.ALL, 64);
        TextView tv = (TextView) findViewById(R.id.progressInfo);
        tv.setText(getText(loadingKey));
        // Set last, so the first polling tick only reads counters once the request exists.
        currentkey = 0;
    }

    public void onDownloadExecuted(long dlIdentifier) {
        // update text
        if (boundService != null) {
            int loadingKey = R.string.welcomeLoadingDataOffline;
            if (Config.hasInternetConnection(this)) {
                loadingKey = R.string.welcomeLoadingDataOnline;
            }
            ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarMain);
            TextView tv = (TextView) findViewById(R.id.progressInfo);
            tv.setText(getText(loadingKey));
            Button btnExit = (Button) findViewById(R.id.buttonExit);
            // assess whether downloads failed
            if (boundService.getCountFailed(dlIdentifier) > 0) {
                // has failures
                if (!forwardIfExpired()) {
                    pb.setVisibility(View.INVISIBLE);
                    tv.setText(getString(R.string.welcomeDownloadFailed));
                    btnExit.setVisibility(View.VISIBLE);
                    btnExit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            finish();
                        }
                    });
                }
            } else {
                // does not have failures
                if (dlIdentifier == 0) {
                    // import children, if any
                    currentkey = 361;
                    tv.setText(getText(R.string.welcomeLoadingImport));
                    dataService.runImport();
                }
            }
        }
    }

    public void onImportDone(boolean success) {
        ProgressBar pb = (ProgressBar) findViewById(R.id.progressBarMain);
        TextView tv = (TextView) findViewById(R.id.progressInfo);
        Button btnExit = (Button) findViewById(R.id.buttonExit);
        tv.setText(getText(R.string.chooseLang));
        if (success) {
            try {
                final Application app = (Application) getApplication();
                final Dao<SmsxSetting, Long> sDao = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxSetting.class);
                // get current tslocale setting
                tsSetting = helper.getSmsxDatabaseHelper().queryFirstForEq(sDao, "key", "locale");
                // If no locale row exists yet, one is created with de_DE and read back, so
                // tsSetting carries the stored row for the later update.
                if (tsSetting == null) {
                    sDao.create(new SmsxSetting("locale", "de_DE"));
                    tsSetting = helper.getSmsxDatabaseHelper().queryFirstForEq(sDao, "key", "locale");
                }
                ImageButton btnEn = (ImageButton) findViewById(R.id.buttonEnglish);
                ImageButton btnDe = (ImageButton) findViewById(R.id.buttonGerman);

                Bitmap bmGer = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT
                        + helper.hashForLocalPath("graphics/icons/german.png"));
                btnDe.setImageBitmap(bmGer);
                Bitmap bmEng = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT
                        + helper.hashForLocalPath("graphics/icons/english.png"));
                btnEn.setImageBitmap(bmEng);

                RelativeLayout languageChooser = (RelativeLayout) findViewById(R.id.languageChooser);
                int availableLength = languageChooser.getWidth();
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) btnEn.getLayoutParams();
                // Each button gets 45% of the chooser's current width. For example, a width of 800
                // px gives 360 px per button.
                lParams.width = (int) Math.round(availableLength * 0.45);
                lParams = (RelativeLayout.LayoutParams) btnDe.getLayoutParams();
                lParams.width = (int) Math.round(availableLength * 0.45);

                btnEn.setVisibility(View.VISIBLE);
                btnDe.setVisibility(View.VISIBLE);

                btnDe.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The locale is applied to the app before it is stored. A failed update is
                        // only logged, and the app still moves on with the new locale.
                        tsSetting.setValue("de_DE");
                        app.changeLocale(tsSetting.getValue());
                        try {
                            sDao.update(tsSetting);
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        forwardToNextActivity();
                    }
                });

                btnEn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tsSetting.setValue("en_US");
                        app.changeLocale(tsSetting.getValue());
                        try {
                            sDao.update(tsSetting);
                        } catch (SQLException e) {
                            Log.e(TAG, e.getMessage(), e);
                        }
                        forwardToNextActivity();
                    }
                });
            } catch (SQLException e) {
                Log.e(TAG, e.getMessage(), e);
            }
        } else {
            // On a failed import the bar is hidden and the exit button becomes the only way out.
            pb.setVisibility(View.INVISIBLE);
            tv.setText(getString(R.string.welcomeDataFailed));
            btnExit.setVisibility(View.VISIBLE);
            btnExit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
        }
    }

    private boolean forwardIfExpired() {
        Info jsonInfo = new Info(Config.STORAGE_ROOT + helper.hashForLocalPath("info.json"));
        // Long.MAX_VALUE counts as "no expiry". Otherwise getValidTill is compared in seconds: a
        // validity of 1000 with now = 1001 is expired.
        if (jsonInfo.getValidTill() < Long.MAX_VALUE) {
            long now = System.currentTimeMillis() / 1000;
            if (now > jsonInfo.getValidTill()) {
                Intent menuIntent = new Intent(this, ExpiredActivity.class);
                startActivity(menuIntent);
                finish();
                return true;
            }
        }
        return false;
    }

    /**
     * Unless the data has expired, opens the dashboard with an empty path extra and closes this
     * screen.
     */
    private void forwardToNextActivity() {
        if (!forwardIfExpired()) {
            Intent menuIntent = new Intent(this, DashboardActivity.class); // The intent to launch
                                                                                // this
                                                                                // subactivity
            Bundle moreInfos = new Bundle();
            moreInfos.putString(Config.intentExtraPath, ""); // the path to the folder to be
                                             // shown
            menuIntent.putExtras(moreInfos);
            startActivity(menuIntent);
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Casting to the service's LocalBinder gives direct access to the service object.
            boundService = ((HashDownloadService.LocalBinder) service).getService();
            if (dataService != null) {
                onBoundService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            // On disconnect only the reference is cleared. The polling runnable keeps using
            // whatever service fields it finds.
            boundService = null;
        }
    };
    private ServiceConnection dataServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            dataService = ((DataImportService.LocalBinder) service).getService();
            if (boundService != null) {
                onBoundService();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            dataService = null;
        }
    };

    @Override
    public void onDestroy() {
        // Setting -1 ends the polling loop on its next tick.
        currentkey = -1;
        if (boundService != null) {
            // Stops the work for download id 0 before the service reference is dropped.
            boundService.stopAll(0);
            boundService = null;
        }
        unbindService(serviceConnection);
        if (dataService != null) {
            dataService = null;
        }
        unbindService(dataServiceConnection);
        super.onDestroy();
    }

}
