/*
 * Binds rows of a database cursor to list items inflated from the menu_item layout. newView
 * inflates an item and sizes its three text views from a base font size computed once in the
 * constructor. bindView then fills those views from the columns named by the keys given to the
 * constructor. The subtitle and title add-on views are hidden when their key is null. Icons are
 * decoded from a file path column once per cursor position and kept in a map for later binds.
 */
package com.obnolio.smsx.dashboard.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.YF;

import java.util.HashMap;

public class CursorItemAdapter extends CursorAdapter {
	
	private String titleKey;
	private String titleAddonKey;
	private String subTitleKey;
	private String iconKey;
	private Cursor cursor;
	float fontSizeBase = 1.0f;
	
	private HashMap<Integer, Bitmap> bitmapCache = new HashMap<Integer, Bitmap>();

	public CursorItemAdapter(Context context, Cursor c, String titleKey, String titleAddonKey, String subTitleKey, String iconKey ) {
		super(context, c);
		this.titleKey = titleKey;
		this.subTitleKey = subTitleKey;
		this.iconKey = iconKey;
		this.cursor = c;
		this.titleAddonKey = titleAddonKey;
		// Base size in pixels that newView multiplies; a base of 20 gives 24px titles and 17.5px
		// subtitles.
		fontSizeBase = FontHelper.getDownScale( context)*FontHelper.getFontBase( context );
	}
	
	

	@Override
	public int getCount() {
		// Counts the cursor passed to the constructor, not whichever cursor the base adapter holds
		// later.
		return cursor.getCount();
	}



	static class ViewHolder {
        ImageView icon;
        TextView title,subTitle,titleAddon;
    }
	@Override
	public void bindView(View view, Context context, Cursor cur) {
		
		ViewHolder holder = new ViewHolder();
		
		holder.icon = (ImageView)view.findViewById( R.id.icon );
		holder.title = (TextView)view.findViewById( R.id.title );
		holder.subTitle = (TextView)view.findViewById( R.id.subtitle );
		holder.titleAddon = (TextView)view.findViewById( R.id.titleAddon );
		String title = ""	;
		if (titleKey.startsWith( "#" )) {
			// "#column": the column value, stripped of separators and prefixed with the key, names a string resource
			title = cur.getString( cur.getColumnIndex( titleKey.substring( 1 )) );
			// The key keeps its leading "#", so a value "a.b-c" under "#type" gives "#typeabc",
			// which resourceStringByName reads as the string resource "typeabc".
			title = YF.resourceStringByName( context, titleKey+title.replaceAll( "[\\./,:#-]", "" ));
		}else {
			title = cur.getString( cur.getColumnIndex( titleKey ) );
		}
		holder.title.setText( title );
		
		if ( subTitleKey != null ) {
			holder.subTitle.setVisibility( TextView.VISIBLE );
			holder.subTitle.setText( cur.getString( cur.getColumnIndex( subTitleKey ) ));
		}else{
			holder.subTitle.setVisibility( TextView.GONE );
		}
		 
		
		if ( titleAddonKey != null ) {
			holder.titleAddon.setVisibility( TextView.VISIBLE );
			holder.titleAddon.setText( cur.getString( cur.getColumnIndex( titleAddonKey ) ));
		}else{
			holder.titleAddon.setVisibility( TextView.GONE );
		}
		
		// The column check lets iconKey name a column the cursor lacks without failing; the icon
		// then falls back to whatever the map holds for this position.
		if ( iconKey != null && cur.getColumnIndex( iconKey)>=0) {		
			String imgFilePath = cur.getString( cur.getColumnIndex( iconKey ) );
			// Decoded once per position; later binds of the same position reuse the stored bitmap,
			// even a null one.
			if ( !bitmapCache.containsKey( cur.getPosition() )) {
				bitmapCache.put( cur.getPosition() , YF.decodeBitmapWithReasonableOptions( imgFilePath ) );
			}
			
		}
		
		// With nothing cached for the position, get returns null, which clears the image left on a
		// recycled view.
		holder.icon.setImageBitmap( bitmapCache.get( cur.getPosition() ) );
		view.setTag( holder );
	}

	@Override
	public View newView(Context context, Cursor cur, ViewGroup parent) {
		LayoutInflater inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		View v = inflater.inflate( R.layout.menu_item, parent, false );
		
		TextView title = (TextView)v.findViewById( R.id.title );
		TextView titleAddon = (TextView)v.findViewById( R.id.titleAddon );
		TextView subTitle = (TextView)v.findViewById( R.id.subtitle );
		
		// Raw pixel units because fontSizeBase is already scaled: 1.2 times for the title and
		// add-on, 0.875 times for the subtitle.
		title.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSizeBase*1.2f );
		titleAddon.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSizeBase*1.2f );
		subTitle.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSizeBase*.875f );
		
		return v;
	}
	
	

}
