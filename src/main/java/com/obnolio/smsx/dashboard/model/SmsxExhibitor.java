/*
 * ORMLite table of exhibitors with their contact details. Every column but _id has a setter. All
 * but the two availability flags can be read back.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column, the local id. exhibitorId is the imported id that
 * stands, addresses, profiles and news refer to.
 */
@DatabaseTable
public class SmsxExhibitor {

	/**
	 * The generated key, null until insert. It is read through getLocalId, which keeps it apart
	 * from getExhibitorId.
	 */
	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	/**
	 * The id that the other smsx tables use in their exhibitorId columns.
	 */
	@DatabaseField
	Integer exhibitorId;

	@DatabaseField
	String name;

	@DatabaseField
	String logo;

	@DatabaseField
	String phone;

	@DatabaseField
	String fax;

	@DatabaseField
	String email;

	@DatabaseField
	String internet;

	/**
	 * Boxed Boolean columns, so a flag can be stored as null as well as true or false.
	 */
	@DatabaseField
	Boolean newsAvail;

	@DatabaseField
	Boolean productAvail;

	public Integer getLocalId() {
		return id;
	}

	public Integer getExhibitorId() {
		return exhibitorId;
	}

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getLogo() {
		return logo;
	}

	public void setLogo(String logo) {
		this.logo = logo;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getFax() {
		return fax;
	}

	public void setFax(String fax) {
		this.fax = fax;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getInternet() {
		return internet;
	}

	public void setInternet(String internet) {
		this.internet = internet;
	}

	public void setNewsAvail(Boolean newsAvail) {
		this.newsAvail = newsAvail;
	}

	public void setProductAvail(Boolean productAvail) {
		this.productAvail = productAvail;
	}
}
