package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * Table row with a generated "_id" column: a node of the nomenclature tree, placed by its sort
 * code.
 */
@DatabaseTable
public class SmsxNomenclature {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;

	@DatabaseField
	Integer nomenclatureId;

	@DatabaseField
	String pkz;

	/**
	 * The sort code places the node in the tree; look-ups such as nomenHasSubEntries take it, for
	 * example "0001".
	 */
	@DatabaseField
	String sort;

	@DatabaseField
	Integer count;

	public void setNomenclatureId(Integer nomenclatureId) {
		this.nomenclatureId = nomenclatureId;
	}

	public void setPkz(String pkz) {
		this.pkz = pkz;
	}

	public String getSort() {
		return sort;
	}

	public void setSort(String sort) {
		this.sort = sort;
	}

	public void setCount(Integer count) {
		this.count = count;
	}
}
