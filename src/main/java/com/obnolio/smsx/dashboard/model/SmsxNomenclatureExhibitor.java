package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column linking a nomenclature node to an exhibitor.
 */
@DatabaseTable
public class SmsxNomenclatureExhibitor {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	@DatabaseField
	Integer nomenclatureId;

	/**
	 * The imported exhibitor id, not SmsxExhibitor's local _id.
	 */
	@DatabaseField
	Integer exhibitorId;

	public void setNomenclatureId(Integer nomenclatureId) {
		this.nomenclatureId = nomenclatureId;
	}

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}
}
