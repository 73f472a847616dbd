package com.obnolio.smsx.dashboard.shk;

import android.content.pm.PackageManager;
import android.content.res.Configuration;

import com.obnolio.smsx.dashboard.support.Config;

import java.io.File;
import java.util.Locale;

public class Application extends android.app.Application {

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // A configuration change would bring back the system locale, so the app's chosen one is
        // applied again.
        propagateAppLocale(newConfig, Config.CURRENT_LOCALE);
    }

    private void propagateAppLocale(Configuration newConfig, String loc) {
        // "de_DE" is language and region, as Locale.GERMANY
        Locale locale = Locale.forLanguageTag(loc.replace('_', '-'));

        // Nothing is rewritten when the locale already matches.
        if (newConfig.locale.equals(locale)) {
            return;
        }

        // A copy is made, so the configuration passed in stays unchanged.
        Configuration config = new Configuration(newConfig);

        config.locale = locale;
        // This also changes the default used by all locale-dependent formatting in the process.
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
        // without storage there is no such folder; the screens' storage checks show the error
        File filesDir = this.getExternalFilesDir(null);
        if (filesDir != null) {
            // The trailing slash matters because file names are appended directly to STORAGE_ROOT.
            Config.STORAGE_ROOT = filesDir.getAbsolutePath() + "/";
        }

        // Every launch starts with en_US, replacing any value set before.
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
