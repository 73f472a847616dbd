package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column: one key and its value as text.
 */
@DatabaseTable
public class SmsxSetting {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	@DatabaseField
	String key;

	@DatabaseField
	String value;

	/**
	 * ORMLite needs the no-argument constructor to build the rows it reads.
	 */
	public SmsxSetting() {
	}

	public SmsxSetting(String key, String value) {
		this.key = key;
		this.value = value;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
