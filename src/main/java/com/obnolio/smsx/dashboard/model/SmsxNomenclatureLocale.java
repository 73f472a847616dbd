package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column: a nomenclature node's text in one locale.
 */
@DatabaseTable
public class SmsxNomenclatureLocale {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	/**
	 * Refers to SmsxNomenclature's nomenclatureId, not its _id; a node's text in another locale is
	 * another row.
	 */
	@DatabaseField
	Integer nomenclatureId;

	@DatabaseField
	Integer localeId;

	@DatabaseField
	String text;

	public void setNomenclatureId(Integer nomenclatureId) {
		this.nomenclatureId = nomenclatureId;
	}

	public void setLocaleId(Integer localeId) {
		this.localeId = localeId;
	}

	public void setText(String text) {
		this.text = text;
	}
}
