/*
 * An ORMLite row with a generated "_id" that holds a hall name, four integer coordinates, an
 * objectInfo string and a following controller type.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SmsxHall {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;
	
	@DatabaseField
	String hallSysName;
	
	@DatabaseField
	Integer coordX1;
	
	@DatabaseField
	Integer coordX2;
	
	@DatabaseField
	Integer coordY1;

	@DatabaseField
	Integer coordY2;
	
	@DatabaseField
	String objectInfo;
	
	@DatabaseField
	Integer followingControllerType;

	public String getHallSysName() {
		return hallSysName;
	}

	public void setHallSysName(String hallSysName) {
		this.hallSysName = hallSysName;
	}

	/**
	 * Uses the same rule as SmsxFloorplan.getHallIdentifier: "H5.2" gives "H5", and a name without
	 * a dot, or null, is returned as is.
	 */
	public String getHallIdentifier() {
		return hallSysName != null && hallSysName.contains(".") ? hallSysName.substring(0, hallSysName.indexOf('.')) : hallSysName;
	}
	
	public Integer getCoordX1() {
		return coordX1;
	}

	public void setCoordX1(Integer coordX1) {
		this.coordX1 = coordX1;
	}

	public Integer getCoordX2() {
		return coordX2;
	}

	public void setCoordX2(Integer coordX2) {
		this.coordX2 = coordX2;
	}

	public Integer getCoordY1() {
		return coordY1;
	}

	public void setCoordY1(Integer coordY1) {
		this.coordY1 = coordY1;
	}

	public Integer getCoordY2() {
		return coordY2;
	}

	public void setCoordY2(Integer coordY2) {
		this.coordY2 = coordY2;
	}

	public String getObjectInfo() {
		return objectInfo;
	}

	public void setObjectInfo(String objectInfo) {
		this.objectInfo = objectInfo;
	}

	public Integer getFollowingControllerType() {
		return followingControllerType;
	}

	public void setFollowingControllerType(Integer followingControllerType) {
		this.followingControllerType = followingControllerType;
	}

}
