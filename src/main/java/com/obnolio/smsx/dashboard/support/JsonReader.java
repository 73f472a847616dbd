/*
 * Parses one JSON object, from a file or from a string, into the json field that getJson and
 * getStringArray read. A read or parse failure is swallowed and leaves json null, so getJson then
 * returns null and getStringArray throws NullPointerException.
 */
package com.obnolio.smsx.dashboard.support;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonReader {
	
	private JSONObject json = null;
	
	public JsonReader(File f) {
		BufferedReader br = null;
		try {
			BufferedInputStream bis = new BufferedInputStream(new FileInputStream(f));
			// Decodes with the platform default charset.
			InputStreamReader isr = new InputStreamReader(bis);
			
			//read file
			br = new BufferedReader(isr);
			StringBuilder sb = new StringBuilder();
			String line = br.readLine();
			// Line breaks are dropped, not replaced with spaces.
			while(line!=null){
			    sb.append(line);
			    line = br.readLine();
			}
			
			json = new JSONObject(sb.toString());
			
			//close file
			br.close();
			
		} catch (IOException e) {
			if(br!=null) try {
				br.close();
			} catch (IOException e1) {
				return;
			}
			return;
		} catch (JSONException e) {
			if(br!=null) try {
				br.close();
			} catch (IOException e1) {
				return;
			}
			return;
		} finally {
			// Closing an already closed BufferedReader does nothing, so the repeated close calls
			// are harmless.
			if(br!=null) try {
				br.close();
			} catch (IOException e1) {
				// ignore
			}
		}
	}
	
	public JsonReader(String contentString) {
		//parse
		try {
			json = new JSONObject(contentString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	public JSONObject getJson() {
		return json;
	}
	
	public void close() {
		//nothing yet
	}
	
	/**
	 * Each element under key must be an object with a string "n": {"k":[{"n":"a"},{"n":"b"}]}
	 * gives ["a","b"]. A missing key or "n" throws JSONException.
	 */
	public String[] getStringArray(String key) throws JSONException {
		List<String> list = new ArrayList<String>();
		JSONArray recs = json.getJSONArray(key);
		for(int count=0; count<recs.length(); count++) {
			list.add(((JSONObject)recs.get(count)).getString("n"));
		}
		String[] array = new String[list.size()];
		return list.toArray(array);
	}
}
