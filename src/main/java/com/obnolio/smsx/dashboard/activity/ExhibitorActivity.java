/*
 * Shows one exhibitor's detail screen from the local database. onCreate runs onNewIntent to read
 * the exhibitor id from the intent extra, closing the activity with an error screen if the extra
 * is missing or unparseable, or if storage is not ready. It then sets the layout and background.
 * Each time the window gains focus, onWindowFocusChanged loads the exhibitor by that id and fills
 * in the name, a favourite toggle, stand buttons, address, contact fields, company profile and
 * news buttons, and the logo. The stand, profile and news buttons each open another screen through
 * YF.startNextActivity, passing a numeric target and an id string.
 */
package com.obnolio.smsx.dashboard.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.model.SmsxAddress;
import com.obnolio.smsx.dashboard.model.SmsxCompanyProfile;
import com.obnolio.smsx.dashboard.model.SmsxExhibitor;
import com.obnolio.smsx.dashboard.model.SmsxFloorplan;
import com.obnolio.smsx.dashboard.model.SmsxHall;
import com.obnolio.smsx.dashboard.model.SmsxNews;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.Config;
import com.obnolio.smsx.dashboard.support.YF;

import java.net.URLEncoder;
import java.sql.SQLException;

public class ExhibitorActivity extends BaseActivity {
  private static final String TAG = "ExhibitorActivity";
  /**
   * Parsed from the intent extra in onNewIntent and used as the filter for the exhibitor query in
   * onWindowFocusChanged; it stays null when parsing fails.
   */
  private Integer exId = null;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Validates the launch intent before the layout is set; finish only marks the activity to
    // close, so the layout and background below are still set on a bad intent.
    onNewIntent(getIntent());
    setContentView(R.layout.exhibitor);
    ImageView bg = (ImageView) findViewById(R.id.exhibitorBg);
    // The background file is found under Config.STORAGE_ROOT by the hashed form of its relative
    // path, the same scheme used for the logo further down.
    final Bitmap bitmap = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT + helper.hashForLocalPath("graphics/backgrounds/exhibitor.png"), false);
    bg.setImageBitmap(bitmap);
  }

  @Override
  protected void onNewIntent(Intent intent) {
      super.onNewIntent(intent);
      
      Bundle bundle = intent.getExtras();
      // Three guards run in order: no extras at all, no entry under Config.intentExtraPath, then
      // storage not ready; each shows its own error message and closes the activity.
      if (bundle==null) {
        // The error detail is the class name plus a line number taken from the current thread's
        // stack trace.
        YF.fireErrorIntent(this,R.string.err_title,R.string.err_callparammissing,getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
        finish();
      } else if (!bundle.containsKey(Config.intentExtraPath)) {
        YF.fireErrorIntent(this,R.string.err_title,R.string.err_callparammissing,getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
        finish();
      } else if (!getHelper().isSdReady()) {
        YF.fireErrorIntent(this,R.string.err_title,R.string.err_sd,getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
        finish();
      } else {
        try {
          // The extra is a decimal string, so "42" gives exId 42; a non-numeric or null value
          // throws, and that is caught below.
          exId = Integer.parseInt(bundle.getString(Config.intentExtraPath));
        } catch (Exception e) {
          YF.fireErrorIntent(this,R.string.err_title,R.string.err_callparammissing,getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
          finish();
          // Returning here skips the slide-in transition, which is applied only once a valid id
          // has been parsed.
          return;
        }
        
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left); 
      }
  }
  
  @Override
  public void onWindowFocusChanged(boolean hasFocus) {
    super.onWindowFocusChanged(hasFocus);
    
    // Runs on every focus gain, not once, so each return from a launched screen re-queries the
    // data and rebuilds the screen; by this time layout has run, so the container width used to
    // size the logo is known.
    if (hasFocus) {
      // One base pixel size for all text on the screen: the name uses 1.2 times it, everything
      // else 1 times, always set in raw pixel units.
      final float fontSizeBase = FontHelper.getDownScale(this) * FontHelper.getFontBase(this);
      
      Dao<SmsxExhibitor, Long> se;
      final SmsxExhibitor se1;
      
      try {
        se = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxExhibitor.class);
        QueryBuilder<SmsxExhibitor, Long> qb = se.queryBuilder();
        // Matches on the database _id column; the first row returned is taken as the exhibitor.
        qb.where().eq("_id", exId);
        CloseableIterator<SmsxExhibitor> seIter = se.iterator(qb.prepare());
        
        se1 = seIter.next();
        seIter.closeQuietly();
      } catch (SQLException e) {
        // A query failure closes the screen, since every section below reads from se1.
        YF.fireErrorIntent(this,R.string.err_title,R.string.err_callparammissing,getClass().getName() + "\n" + Thread.currentThread().getStackTrace()[2].getLineNumber());
        finish();
        return;
      }
      
      TextView tv = (TextView) findViewById(R.id.exhName);
      setTitle(se1.getName());
      tv.setText(se1.getName());
      tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,1.2f * fontSizeBase);
      
      Button btn = (Button) findViewById(R.id.exhFavList);
      btn.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      
      // favourites are keyed by local id and object type 11 (exhibitor)
      try {
        // The label names the action a tap will perform: add when no favourite entry exists,
        // remove when one does; if the check throws, the label keeps its layout default.
        if (!helper.getSmsxDatabaseHelper().hasFavEntry(se1.getLocalId(), 11)) {
          btn.setText(YF.resourceStringByName(this, "#exhFavButtonTitle"));
        }
        else {
          btn.setText(YF.resourceStringByName(this, "#exhFavOffButtonTitle"));
        }
      } catch (SQLException e) {      }

      btn.setOnClickListener(new OnClickListener() {
  
        public void onClick(View v) {
          try {
            // State is re-read from the database on each tap rather than taken from the label, so
            // repeated taps alternate between add and remove; the exhibitor name is stored with a
            // new entry, and a toast appears only on creation.
            if (!helper.getSmsxDatabaseHelper().hasFavEntry(se1.getLocalId(), 11)) {
              helper.getSmsxDatabaseHelper().setFavEntry(se1.getLocalId(), 11, se1.getName());
              Toast.makeText(ExhibitorActivity.this, YF.resourceStringByName(ExhibitorActivity.this, "#txtFavCreated"), Toast.LENGTH_SHORT).show();
              ((Button) v).setText(YF.resourceStringByName(ExhibitorActivity.this, "#exhFavOffButtonTitle"));
            } else {
              helper.getSmsxDatabaseHelper().delFavEntry(se1.getLocalId(), 11);
              ((Button) v).setText(YF.resourceStringByName(ExhibitorActivity.this, "#exhFavButtonTitle"));
            }
          } catch (SQLException e) {  }
        }
        
      });
      
      try {
        Dao<SmsxFloorplan, Long> fp = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxFloorplan.class);
        QueryBuilder<SmsxFloorplan, Long> qb = fp.queryBuilder();
        // The child tables are keyed by getExhibitorId, not by the local id used for favourites.
        qb.where().eq("exhibitorId", se1.getExhibitorId());
        CloseableIterator<SmsxFloorplan> fpIter = fp.iterator(qb.prepare());
        
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout standContainer = (LinearLayout) findViewById(R.id.exhibitorStandLayout);
        
        LinearLayout standLayout;
        Button standButton;
        TextView standTitle;
        
        // Clearing first stops repeated focus gains from appending duplicate stand rows; the
        // profile and news containers below are cleared for the same reason.
        standContainer.removeAllViews();
            
        while (fpIter.hasNext()) {
          final SmsxFloorplan fp1 = fpIter.next();
          
          standLayout = (LinearLayout) inflater.inflate(R.layout.exhibitor_stand, null);
          standButton = (Button) standLayout.findViewById(R.id.exhStandButton);
          standTitle = (TextView) standLayout.findViewById(R.id.exhStandTitle);
          standTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
          
          standButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
          // The label joins the localized hall text, the hall identifier, the localized stand text
          // and the stand value, separated by spaces.
          standButton.setText(YF.resourceStringByName(this,"#txtHall") + " " + fp1.getHallIdentifier() + " " + YF.resourceStringByName(this,"#txtStand") + " " + fp1.getStand());
          standButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              try {
                final Dao<SmsxHall, Long> halldata = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxHall.class);
                // The hall is looked up by its system name; the launched screen receives the
                // hall's object info and the floorplan id joined by a slash, so object info "H1"
                // with id 7 gives "H1/7".
                SmsxHall hall = helper.getSmsxDatabaseHelper().queryFirstForEq(halldata, "hallSysName", fp1.getHallSysName());
                YF.startNextActivity(ExhibitorActivity.this, 12, hall.getObjectInfo()+"/"+fp1.getId(), true);
              } catch (SQLException e) {
              };
            }
          });
          standContainer.addView(standLayout);
        }
      } catch (SQLException e) {
      }
      
      try {
        Dao<SmsxAddress, Long> sa = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxAddress.class);
        QueryBuilder<SmsxAddress, Long> qb = sa.queryBuilder();
        qb.where().eq("exhibitorId", se1.getExhibitorId());
        CloseableIterator<SmsxAddress> saIter = sa.iterator(qb.prepare());
        // Only the first address is shown; an SQLException or IllegalStateException from this
        // block is caught below, and the address views then keep their layout text and size.
        final SmsxAddress sa1 = saIter.next();
        saIter.closeQuietly();
        
        TextView adrText = (TextView) findViewById(R.id.exhAdrText);
        TextView adrTitle = (TextView) findViewById(R.id.exhAdrTitle);
        // The street line links to a map search whose query is the street, city, zip and English
        // country name, each URL-encoded and joined by ",+"; the visible text shows the street,
        // then zip and city, then the country in German for locale de_DE and in English otherwise.
        adrText.setText(Html.fromHtml(""+
                      "<a href=\"http://maps.google.com/maps?q="
                      + URLEncoder.encode(sa1.getStreet())
                      + ",+" + URLEncoder.encode(sa1.getCity())
                      + ",+" + URLEncoder.encode(sa1.getZip())
                      + ",+" + URLEncoder.encode(sa1.getCountryEn())
                      + "\">"
                      + sa1.getStreet() 
                      + "</a>"
                      + "<br/>"+sa1.getZip()+" "+sa1.getCity()
                      +"<br/>"+(Config.CURRENT_LOCALE.equalsIgnoreCase("de_DE") ? sa1.getCountryDe() : sa1.getCountryEn())
                   ));
        // Without LinkMovementMethod the anchor would be drawn but would not respond to taps.
        adrText.setMovementMethod(LinkMovementMethod.getInstance());
        adrText.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
        adrTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      } catch (SQLException | IllegalStateException e) {
      }
      
      TextView telText = (TextView) findViewById(R.id.exhPhoneText);
      TextView telTitle = (TextView) findViewById(R.id.exhPhoneTitle);
      // Phone, fax, email and internet values come straight from the exhibitor row, with no
      // formatting or linking.
      telText.setText(se1.getPhone());
      telTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      telText.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);

      TextView faxText = (TextView) findViewById(R.id.exhFaxText);
      TextView faxTitle = (TextView) findViewById(R.id.exhFaxTitle);
      faxText.setText(se1.getFax());
      faxTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      faxText.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);

      TextView emailText = (TextView) findViewById(R.id.exhEmailText);
      TextView emailTitle = (TextView) findViewById(R.id.exhEmailTitle);
      emailText.setText(se1.getEmail());
      emailTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      emailText.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      
      TextView interText = (TextView) findViewById(R.id.exhInternetText);
      TextView interTitle = (TextView) findViewById(R.id.exhInternetTitle);
      interText.setText(se1.getInternet());
      interTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      interText.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
      
      
      try {
        Dao<SmsxCompanyProfile, Long> profileDao = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxCompanyProfile.class);
        QueryBuilder<SmsxCompanyProfile, Long> qb = profileDao.queryBuilder();
        // Profiles, and news below, are filtered by both the exhibitor and the current locale id,
        // so buttons appear only for entries in the active language.
        qb.where().eq("exhibitorId", se1.getExhibitorId()).and().eq("localeId", Config.getCurrentLocaleId());
        CloseableIterator<SmsxCompanyProfile> profileIter = profileDao.iterator(qb.prepare());
        
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout profileContainer = (LinearLayout) findViewById(R.id.exhibitorProfileLayout);
        
        LinearLayout profileLayout;
        Button profileButton;
        
        profileContainer.removeAllViews();
            
        while (profileIter.hasNext()) {
          final SmsxCompanyProfile profile = profileIter.next();
          
          profileLayout = (LinearLayout) inflater.inflate(R.layout.exhibitor_profile, null);
          profileButton = (Button) profileLayout.findViewById(R.id.exhProfileButton);
          
          profileButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
          profileButton.setText(YF.resourceStringByName(this, "#txtCompanyProfile"));
          profileButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              // Target 17 receives the profile id as a string.
              YF.startNextActivity(ExhibitorActivity.this, 17, profile.getId().toString(), true);
            }
          });
          profileContainer.addView(profileLayout);
        }
      } catch (SQLException e) {
      }

      try {
        Dao<SmsxNews, Long> newsDao = helper.getSmsxDatabaseHelper().getSmsxDao(SmsxNews.class);
        QueryBuilder<SmsxNews, Long> qb = newsDao.queryBuilder();
        qb.where().eq("exhibitorId", se1.getExhibitorId()).and().eq("localeId", Config.getCurrentLocaleId());
        CloseableIterator<SmsxNews> newsIter = newsDao.iterator(qb.prepare());
        
        final LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout newsContainer = (LinearLayout) findViewById(R.id.exhibitorNewsLayout);
        
        LinearLayout newsLayout;
        Button newsButton;
        
        newsContainer.removeAllViews();
            
        while (newsIter.hasNext()) {
          final SmsxNews news = newsIter.next();
          
          newsLayout = (LinearLayout) inflater.inflate(R.layout.exhibitor_news, null);
          newsButton = (Button) newsLayout.findViewById(R.id.exhNewsButton);
          
          newsButton.setTextSize(TypedValue.COMPLEX_UNIT_PX,1f * fontSizeBase);
          // The button text is the localized news prefix followed directly by the title, with no
          // separator added.
          newsButton.setText(YF.resourceStringByName(this,"#txtNewsPrefix")+news.getTitle());
          newsButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
              // Target 16 receives the news id as a string.
              YF.startNextActivity(ExhibitorActivity.this, 16, news.getId().toString(), true);
            }
          });
          newsContainer.addView(newsLayout);
        }
      } catch (SQLException e) {
      }
      
      ImageView iv = (ImageView) findViewById(R.id.exhibitorImg);
      // If the logo file cannot be decoded, the bitmap is null and the image view is removed from
      // the layout instead.
      final Bitmap bitmap1 = YF.decodeBitmapWithReasonableOptions(Config.STORAGE_ROOT + helper.hashForLocalPath(se1.getLogo()), false);
      iv.setImageBitmap(bitmap1);
      ViewGroup.LayoutParams hParams = iv.getLayoutParams();

      double desHeight=0;
      if (bitmap1!=null) {
        LinearLayout ll = (LinearLayout) findViewById(R.id.exhibitorLinLayout);
        
        // logo takes half the layout width, keeping its aspect ratio
        desHeight = (double) ll.getWidth()/2 / (bitmap1.getWidth()) * bitmap1.getHeight(); 
        // For a container 800 px wide and a 200x100 bitmap, desHeight is 400 / 200 * 100 = 200, so
        // the view becomes 400x200; the double cast keeps fractional ratios until they are
        // truncated to int here.
        hParams.height = (int)desHeight;
        hParams.width = ll.getWidth()/2;
        iv.setLayoutParams(hParams);
      } else {
        iv.setVisibility(View.GONE);
      }

    }
    

  }
  
  @Override
  public void onBackPressed() {
    // finish is called before the default back handling, which also finishes the activity and
    // plays its exit behaviour.
    finish();
    super.onBackPressed();
  }
  
}
