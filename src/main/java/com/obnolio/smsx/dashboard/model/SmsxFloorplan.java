/*
 * An ORMLite row with a generated "_id" that links a hall and stand, with coordinates, an order
 * number and ids, to one record. Every column is a nullable wrapper or String.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SmsxFloorplan {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;
	
	@DatabaseField
	Boolean active;

	@DatabaseField
	String coords;

	@DatabaseField
	String hallSysName;
	
	@DatabaseField
	String stand;
	
	@DatabaseField
	String standOrderNumber;
	
	@DatabaseField
	Integer exhibitorId;
	
	@DatabaseField
	Integer veId;
	
	public String getStandOrderNumber() {
		return standOrderNumber;
	}

	public void setStandOrderNumber(String standOrderNumber) {
		this.standOrderNumber = standOrderNumber;
	}

	public Boolean getActive() {
		return active;
	}

	public void setActive(Boolean active) {
		this.active = active;
	}

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public Integer getVeId() {
		return veId;
	}

	public void setVeId(Integer veId) {
		this.veId = veId;
	}

	public Integer getExhibitorId() {
		return exhibitorId;
	}

	public void setExhibitorId(Integer exhibitorId) {
		this.exhibitorId = exhibitorId;
	}

	/**
	 * Returns the part before the first '.', so "H5.2" gives "H5". A name without a dot, or null,
	 * is returned unchanged.
	 */
	public String getHallIdentifier() {
		return hallSysName != null && hallSysName.contains(".") ? hallSysName.substring(0, hallSysName.indexOf('.')) : hallSysName;
	}
	
	public String getHallSysName() {
		return hallSysName;
	}

	public void setHallSysName(String hallSysName) {
		this.hallSysName = hallSysName;
	}

	public String getStand() {
		return stand;
	}

	public void setStand(String stand) {
		this.stand = stand;
	}

	public String getCoords() {
		return coords;
	}

	public void setCoords(String coords) {
		this.coords = coords;
	}
}
