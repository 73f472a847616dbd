/*
 * Checks for the "path" extra, then inflates a bare WebView as the whole content. It loads the
 * local file that the resource path resolves to, with zoom controls only when the intent asks for
 * them.
 */
package com.obnolio.smsx.dashboard.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

/**
 * Shows a page of the content, named by a local:// resource in the "path" extra.
 */
public class WebViewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        Bundle bundle = getIntent().getExtras();
        // Without a path there is nothing to load, so the error screen opens and this screen
        // finishes before any view exists.
        if (bundle == null || bundle.getString(Config.intentExtraPath) == null) {
            YF.fireErrorIntent(this, R.string.err_title, R.string.err_callparammissing, getClass().getName());
            finish();
            return;
        }
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
        WebView webView = (WebView) getLayoutInflater().inflate(R.layout.webview, null);
        setContentView(webView);
        // Bundle.getBoolean gives false when the zoom extra is absent, so the controls stay off
        // unless the caller set them.
        webView.getSettings().setBuiltInZoomControls(bundle.getBoolean(Config.intentExtraZoom));
        webView.loadUrl(Config.fileScheme + helper.resourceToLocalPath(bundle.getString(Config.intentExtraPath)));
    }
}
