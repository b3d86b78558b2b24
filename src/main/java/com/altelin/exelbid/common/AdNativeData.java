/*
 * Holds one native ad parsed from a JSON object: text and image fields, a rating, and lists of
 * click and impression tracker strings. Missing string keys become empty strings through
 * optString.
 */
package com.altelin.exelbid.common;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdNativeData {
	private String main;
	private String icon;
	private String title;
	private String desc;
	private String ctatext;
	private float rating;
	private ArrayList<String> clktracker;
	private ArrayList<String> imptracker;
	
	public AdNativeData(JSONObject object) {
		ctatext = object.optString("ctatext");
		desc = object.optString("desc");
		icon = object.optString("icon");
		main = object.optString("main");
		title = object.optString("title");
		
		// A missing, empty or unparsable rating falls back to 3.0. For example, "4.5" gives 4.5
		// and "abc" gives 3.0.
		String tempRating = object.optString("rating");
		if (TextUtils.isEmpty(tempRating)) {
			rating = 3.0f;
		} else {
			try {
				rating = Float.parseFloat(tempRating);
			} catch (Exception e) {
				rating = 3.0f;
			}
			
		}
		
		// A missing or empty tracker array leaves an empty list rather than null. optString turns
		// each element into a string.
		clktracker = new ArrayList<String>();
		JSONArray clktrackerObject = object.optJSONArray("clktracker");
		if (clktrackerObject != null && clktrackerObject.length() > 0) {
			for (int i = 0; i < clktrackerObject.length(); i++) {
				clktracker.add(clktrackerObject.optString(i));
			}
		}
		
		imptracker = new ArrayList<String>();
		JSONArray imptrackerObject = object.optJSONArray("imptracker");
		if (imptrackerObject != null && imptrackerObject.length() > 0) {
			for (int i = 0; i < imptrackerObject.length(); i++) {
				imptracker.add(imptrackerObject.optString(i));
			}
		}
	}
	
	
	public String getCtatext() {
		return ctatext;
	}
	
	/**
	 * The desc field is exposed under the name getText.
	 */
	public String getText() {
		return desc;
	}
	
	public String getIcon() {
		return icon;
	}
	
	public String getMain() {
		return main;
	}
	
	public String getTitle() {
		return title;
	}
	
	public float getRating() {
		return rating;
	}
	
	public ArrayList<String> getClktracker() {
		if (clktracker == null) {
			clktracker = new ArrayList<String>();
		}
		
		return clktracker;
	}
	
	public ArrayList<String> getImptracker() {
		if (imptracker == null) {
			imptracker = new ArrayList<String>();
		}
		
		return imptracker;
	}
}
