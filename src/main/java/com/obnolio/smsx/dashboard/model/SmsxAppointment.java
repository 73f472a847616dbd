/*
 * ORMLite table of appointments. The class has only setters, so rows are written through it and
 * read elsewhere through the table's columns.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column. Start and end are milliseconds.
 */
@DatabaseTable
public class SmsxAppointment {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	/**
	 * The imported exhibitor id, as in the other smsx tables.
	 */
	@DatabaseField
	Integer exhibitorId;

	/**
	 * A primitive long, so an unset start or end is stored as 0 rather than null.
	 */
	@DatabaseField
	long startDate;

	@DatabaseField
	long endDate;

	/**
	 * Also primitive, so it is false unless set.
	 */
	@DatabaseField
	boolean allDay;

	@DatabaseField
	String title;

	@DatabaseField
	String description;

	@DatabaseField
	String contact;

	@DatabaseField
	String company;

	@DatabaseField
	String place;

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	public void setStartDate(long startDate) {
		this.startDate = startDate;
	}

	public void setEndDate(long endDate) {
		this.endDate = endDate;
	}

	public void setAllDay(boolean allDay) {
		this.allDay = allDay;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setContact(String contact) {
		this.contact = contact;
	}

	public void setCompany(String company) {
		this.company = company;
	}

	public void setPlace(String place) {
		this.place = place;
	}
}
