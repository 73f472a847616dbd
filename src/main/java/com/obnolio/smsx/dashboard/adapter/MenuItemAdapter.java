/*
 * Binds each MenuItem to a row of the given layout and reuses recycled rows. The font base is
 * computed once in the constructor from FontHelper. Titles get 1.2 times that base and subtitles
 * 0.875 times, and a blank subtitle hides its view.
 */
package com.obnolio.smsx.dashboard.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnolio.smsx.dashboard.helper.FontHelper;
import com.obnolio.smsx.dashboard.menu.MenuItem;
import com.obnolio.smsx.dashboard.shk.R;
import com.obnolio.smsx.dashboard.support.YF;

import java.util.List;

/**
 * Rows of a list menu: icon, title and subtitle, sized as CursorItemAdapter sizes its rows.
 */
public class MenuItemAdapter extends ArrayAdapter<MenuItem> {

	private int layout;
	/**
	 * The pixel size that every row scales from; the constructor overwrites the 1.0 default.
	 */
	float fontSizeBase = 1.0f;

	public MenuItemAdapter(Context context, int layout, List<MenuItem> items) {
		super(context, layout, items);
		this.layout = layout;
		fontSizeBase = FontHelper.getDownScale( context )*FontHelper.getFontBase( context );
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row can still carry a previous item's state. So every view's text and
		// visibility below is set on each call, not only on fresh rows.
		View v = convertView;
		if ( v == null ) {
			v = LayoutInflater.from( getContext() ).inflate( layout, parent, false );
		}
		MenuItem item = getItem( position );

		TextView title = (TextView)v.findViewById( R.id.title );
		TextView subTitle = (TextView)v.findViewById( R.id.subtitle );
		ImageView icon = (ImageView)v.findViewById( R.id.icon );

		title.setText( item.getTitle() );
		title.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSizeBase*1.2f );
		v.findViewById( R.id.titleAddon ).setVisibility( View.GONE );
		// A null, empty or whitespace-only subtitle collapses the view. For example, "  " trims to
		// length 0 and is hidden.
		if ( item.getSubTitle() == null || item.getSubTitle().trim().length() == 0 ) {
			subTitle.setVisibility( View.GONE );
		} else {
			subTitle.setVisibility( View.VISIBLE );
			subTitle.setText( item.getSubTitle() );
			subTitle.setTextSize( TypedValue.COMPLEX_UNIT_PX, fontSizeBase*.875f );
		}
		// YF returns null for a null icon path or a missing file, which leaves the icon empty.
		icon.setImageBitmap( YF.decodeBitmapWithReasonableOptions( item.getIcon() ) );
		return v;
	}
}
