/*
 * ORMLite maps this class to a table. Rows are filled through the setters, and street, zip, city
 * and the two country names are read back through getters.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column: an exhibitor's address in one locale.
 */
@DatabaseTable
public class SmsxAddress {

	/**
	 * Stays null until ORMLite inserts the row and fills in the generated key.
	 */
	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	/**
	 * Refers to SmsxExhibitor.exhibitorId, the imported id, not to the exhibitor's local _id.
	 */
	@DatabaseField
	Integer exhibitorId;

	@DatabaseField
	Integer localeId;

	@DatabaseField
	String street;

	@DatabaseField
	String zip;

	@DatabaseField
	String city;

	/**
	 * The country is stored once per language, German and English, beside the locale id.
	 */
	@DatabaseField
	String countryDe;

	@DatabaseField
	String countryEn;

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public void setLocaleId(Integer localeId) {
		this.localeId = localeId;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getZip() {
		return zip;
	}

	public void setZip(String zip) {
		this.zip = zip;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCountryDe() {
		return countryDe;
	}

	public void setCountryDe(String countryDe) {
		this.countryDe = countryDe;
	}

	public String getCountryEn() {
		return countryEn;
	}

	public void setCountryEn(String countryEn) {
		this.countryEn = countryEn;
	}
}
