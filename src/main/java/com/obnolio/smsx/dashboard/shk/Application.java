package com.obnolio.smsx.dashboard.shk;

import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.obnolio.smsx.dashboard.support.Config;

import java.util.Locale;

public class Application extends android.app.Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        propagateAppLocale(newConfig, Config.CURRENT_LOCALE);
    }

    private void propagateAppLocale(Configuration newConfig, String loc) {
        Locale locale = new Locale(loc);

        if (newConfig.locale.equals(locale)) {
            return;
        }

        Configuration config = new Configuration(newConfig);

        config.locale = locale;
        Locale.setDefault(locale);

        getBaseContext().getResources().updateConfiguration(config, getBaseContext().getResources().getDisplayMetrics());
    }


    public void changeLocale(String loc) {
        Config.CURRENT_LOCALE = loc;

        // reapply the chosen locale to the current resources configuration
        Configuration cfg = getBaseContext().getResources().getConfiguration();
        propagateAppLocale(cfg, Config.CURRENT_LOCALE);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Config.STORAGE_ROOT = this.getExternalFilesDir(null).getAbsolutePath() + "/";

        Config.CURRENT_LOCALE = "en_US";
        try {
            Config.VERSION_NAME = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
        }

        // apply the app locale to the current resources configuration
        Configuration config = getBaseContext().getResources().getConfiguration();
        propagateAppLocale(config, Config.CURRENT_LOCALE);
    }
}
