/*
 * ORMLite table of profiles. CompanyProfileActivity loads one row by its "_id" and shows getTitle
 * and getText.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column: an exhibitor's company profile in one locale.
 */
@DatabaseTable
public class SmsxCompanyProfile {

	/**
	 * The key that CompanyProfileActivity's "path" extra carries as decimal text. It is null until
	 * the row is inserted.
	 */
	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	@DatabaseField
	Integer localeId;

	@DatabaseField
	Integer exhibitorId;

	@DatabaseField
	String title;

	/**
	 * Caption and picture are stored but have no getters here.
	 */
	@DatabaseField
	String caption;

	@DatabaseField
	String text;

	@DatabaseField
	String picture;

	public Integer getId() {
		return id;
	}

	public void setLocaleId(Integer localeId) {
		this.localeId = localeId;
	}

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setPicture(String picture) {
		this.picture = picture;
	}
}
