/*
 * ORMLite table of news items. A row carries the exhibitor and locale it belongs to, a title,
 * picture and text that all have getters, and a caption flag.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column: one news item of an exhibitor in one locale.
 */
@DatabaseTable
public class SmsxNews {

	/**
	 * Null until insert; getId returns it for look-ups by row.
	 */
	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	@DatabaseField
	Integer exhibitorId;

	@DatabaseField
	Integer localeId;

	@DatabaseField
	String title;

	/**
	 * Stored as a Boolean here, while SmsxCompanyProfile keeps its caption as text.
	 */
	@DatabaseField
	Boolean caption;

	@DatabaseField
	String picture;

	@DatabaseField
	String text;

	public Integer getId() {
		return id;
	}

	public Integer getExhibitorId() {
		return exhibitorId;
	}

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public void setLocaleId(Integer localeId) {
		this.localeId = localeId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCaption(Boolean caption) {
		this.caption = caption;
	}

	public String getPicture() {
		return picture;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
