/*
 * Shows an expiry notice over a background image. onCreate sets the layout and background and
 * plays a slide-in transition. On the first focus change, the notice text, with #version# replaced
 * by Config.VERSION_NAME, is loaded as HTML into a transparent WebView, which is sized relative to
 * the surrounding RelativeLayout and added to it. onPause plays the reverse slide.
 */
package com.obnolio.smsx.dashboard.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obnolio.smsx.dashboard.helper.DisplayMetricsHelper;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

public class ExpiredActivity extends Activity {
  /**
   * Guards the one-time WebView insertion, so later focus changes add no further views.
   */
  private boolean populated = false;
  
  @Override
  protected void onPause() {
    overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    super.onPause();
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    setContentView(R.layout.expired);
    
    final ImageView bg = (ImageView) findViewById(R.id.expired_bg);
    final Bitmap background = YF.decodeBitmapWithReasonableOptions(R.drawable.bg_welcome, false, getResources());
    bg.setImageBitmap(background);    
  }
  
  @SuppressWarnings("deprecation") 
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    
    if (!populated) {
      populated = !populated;
      
      RelativeLayout rl = (RelativeLayout) findViewById(R.id.expiredRelativelayout);
      
      // The pixel text size is the font base scaled by getDownScale, called with bounds 0.1 and
      // 3.0.
      float textSize =  FontHelper.getDownScale(this,0.1f,3.0f) * FontHelper.getFontBase(this);
      textSize *= 1f;
      
      WebView webView = new WebView(this);
      webView.setBackgroundColor(Color.TRANSPARENT);
      webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
      webView.loadData(getString(R.string.expired).replace("#version#", Config.VERSION_NAME), "text/html", null);
      
      DisplayMetrics metrix = getApplicationContext().getResources().getDisplayMetrics();
      float density = metrix.density;
      WebSettings ws = webView.getSettings();
      
      // The pixel size is converted through pxToDp with the screen density before it becomes the
      // WebView's default font size.
      ws.setDefaultFontSize(DisplayMetricsHelper.pxToDp(density, (int) textSize));
      
      // The WebView takes 80% of the layout's width and 60% of its height, with 10% side margins,
      // a 5% top margin and a 10% bottom margin; a 1000x1600 layout gives 800x960 with side
      // margins of 100, top 80 and bottom 160.
      RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (rl.getWidth()*0.8),(int) (rl.getHeight()*0.6));
      layoutParams.leftMargin = rl.getWidth()/10;
      layoutParams.rightMargin = rl.getWidth()/10;
      layoutParams.topMargin = (int) (rl.getHeight()*0.05);
      layoutParams.bottomMargin = rl.getHeight()/10;
      
      rl.addView(webView,layoutParams);
    }
    
  }

  @Override
  public void onBackPressed() {
    finish();
    super.onBackPressed();
  }

}
