/*
 * An ORMLite row with a database-generated "_id" that stores an object id, a following controller
 * type and a description. The id is set on insert and has no accessor.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable
public class SmsxFaventry {

	@DatabaseField(generatedId = true, columnName="_id")
	Integer id = null;
	
	@DatabaseField
	Integer objectId;

	@DatabaseField
	Integer followingControllerType;
	
	@DatabaseField
	String description;
	
	public Integer getObjectId() {
		return objectId;
	}

	public void setObjectId(Integer objectId) {
		this.objectId = objectId;
	}

	public Integer getFollowingControllerType() {
		return followingControllerType;
	}

	public void setFollowingControllerType(Integer followingControllerType) {
		this.followingControllerType = followingControllerType;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
}
