/*
 * Builds a serializable description from a JSON object, or from a JSON file read by JsonReader.
 * Each key present overrides a field default, and each "list" element becomes a nested Info built
 * the same way. A parse error clears the title and stops reading, so fields read before it keep
 * their values. isEmpty then reports whether neither a title nor a list was left.
 */
package com.obnolio.smsx.dashboard.model;

import android.util.Log;

import com.obnolio.smsx.dashboard.support.JsonReader;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Info implements Serializable {

	private static final String TAG = "Info";

	/**
	 * Fixed so that serialized instances, including their nested list, keep the same stream class
	 * identity.
	 */
	private static final long serialVersionUID = -1520604191687862152L;
	
	private String source = null;
	private String title = null;
	private String subTitle = null;
	private String description = null;
	private String background = null;
	private String icon = null;
	private String header = null;
	
	private boolean scale = false;
	
	/**
	 * The defaults matter when a key is missing. listSearch starts true, controllerType and
	 * permissions start at -1, category is "" rather than null, and validTill is Long.MAX_VALUE.
	 */
	private boolean listSearch = true;
	
	private List<Info> list = null;
	
	private int controllerType = -1;
	private int permissions = -1;
	private double timeStart = 0;
	private double timeEnd = 0;
	
	private String category = "";

	private String color = null;
	private String textColor = null;
	private String content = null;
	private String location = null;
	private double topMargin = 0;
	private String times = null;
	
	private String modelClass = null;
	
	private String listIconKey = null;
	private String listIdKey = null;
	private String listTitleKey = null;
	
	private long validFrom = 0;
	private long validTill = Long.MAX_VALUE;
	
	public Info(String absolutePath){
		
        // a null path, such as that of a resource not downloaded, reads as an empty description
        JSONObject info = absolutePath == null ? null : new JsonReader(new File(absolutePath)).getJson();
		
		if ( info != null ) {
			init(info);
		}
	}

	public Info(JSONObject info){
		if ( info != null ) {
			init(info);
		}
	}
	
	/**
	 * Each key is read only if present, so missing keys keep their defaults. The keys "margin-top"
	 * and "text-color" are spelled with hyphens, unlike their fields.
	 */
	private void init(JSONObject info){
		try {
			if ( info.has("listIconKey") )
				listIconKey = info.getString("listIconKey");
			
			if ( info.has("listIdKey") )
				listIdKey = info.getString("listIdKey");
			if ( info.has("listTitleKey") )
				listTitleKey = info.getString("listTitleKey");
			
			if ( info.has("location") )
				location = info.getString("location");
			
			if ( info.has("modelClass") )
				modelClass = info.getString("modelClass");
			
			if ( info.has("color") )
				color = info.getString("color");
			
			if ( info.has("content") )
				content = info.getString("content");
			
			if ( info.has("source") )
				source = info.getString("source");
			
			if ( info.has("icon") )
				icon = info.getString("icon");
			
			if ( info.has("header") )
				header = info.getString("header");
			
			if ( info.has("title") )
				title = info.getString("title");
			
			if ( info.has("subTitle") )
				subTitle = info.getString("subTitle");
			
			if ( info.has("category") )
				category = info.getString("category");
			
			if ( info.has("description") )
				description = info.getString("description");
			
			if ( info.has("background") )
				background = info.getString("background");
			
			// A quoted or decimal number is read as an integer; anything else throws JSONException.
			if ( info.has("controllerType") )
				controllerType = info.getInt("controllerType");
			
			if ( info.has("permissions") )
				permissions = info.getInt("permissions");

			
			// The list is assigned before the loop. If an element is not an object, the exception
			// leaves a partial, non-null list, so isEmpty stays false even though the title is
			// cleared.
			if ( info.has("list") ) {
				list = new ArrayList<Info>();
				JSONArray ar = info.getJSONArray("list");
				
				for ( int i = 0; i < ar.length(); i ++ ) {
					// A child catches its own parse errors, so a bad child gets a null title while
					// the parent keeps reading.
					Info subInfo = new Info(ar.getJSONObject(i));
					list.add(subInfo);
				}
			}
		
			// Only the integer 1 means true, so 0, 2 or -1 all give false.
			if ( info.has("bScale") )
				scale = info.getInt("bScale") == 1;
			
			if ( info.has("listSearch") )
				listSearch = info.getInt("listSearch") == 1;
			
			if ( info.has("timeEnd") )
				timeEnd = info.getDouble("timeEnd");

			if ( info.has("timeStart") )
				timeStart = info.getDouble("timeStart");
			
			if ( info.has("validFrom") )
				validFrom = info.getLong("validFrom");

			if ( info.has("validTill") )
				validTill = info.getLong("validTill");
			
			if ( info.has("times") ) {
				setTimes(info.getString("times"));
			}
			
			if ( info.has("margin-top") ) {
				setTopMargin(info.getDouble("margin-top"));
			}
			
			if ( info.has("text-color") ) {
				setTextColor(info.getString("text-color"));
			}

		} catch ( JSONException e ) {
			title = null;
			
			Log.wtf(TAG, e.getMessage());
			
			return;
		}
	}

	public String getListIconKey() {
		return listIconKey;
	}

	public String getListTitleKey() {
		return listTitleKey;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getListIdKey() {
		return listIdKey;
	}

	public String getDescription() {
		return description;
	}

	public String getCategory() {
		return category;
	}
	
	/**
	 * An empty "list" array still counts as content, because the list is then non-null.
	 */
	public boolean isEmpty(){
		return title == null && list == null;
	}
	
	public int getControllerType(){
		return controllerType;
	}
	
	public String getSource() {
		return source;
	}

	public String getIcon() {
		return icon;
	}

	public boolean isScale() {
		return scale;
	}

	public List<Info> getList() {
		return list;
	}
	
	public String getBackground(){
		return background;
	}

	public double getTimeStart() {
		return timeStart;
	}

	public double getTimeEnd() {
		return timeEnd;
	}
	
	public String getColor(){
		return color;
	}
	
	public String getContent(){
		return content;
	}
	
	public String getLocation(){
		return location;
	}
	
	public int getPermissions() {
		return permissions;
	}
	
	public long getValidFrom() {
		return validFrom;
	}
	
	public long getValidTill() {
		return validTill;
	}
	
	public String getHeader(){
		return header;
	}
	
	public double getTopMargin(){
		return topMargin;
	}
	
	public boolean isListSearch(){
		return listSearch;
	}

	public void setTopMargin(double topMargin) {
		this.topMargin = topMargin;
	}

	public String getTimes() {
		return times;
	}

	public String getModelClass() {
		return modelClass;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public String getTextColor() {
		return textColor;
	}

	public void setTextColor(String textColor) {
		this.textColor = textColor;
	}
}
