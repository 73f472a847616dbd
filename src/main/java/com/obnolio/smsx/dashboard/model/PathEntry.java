/*
 * An ORMLite row keyed by a relative local path that stores its md5 hash, a JSON info string and
 * the time the hash was set. Two entries are equal when their paths are equal.
 */
package com.obnolio.smsx.dashboard.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.Date;

@DatabaseTable
public class PathEntry {

	public static enum PathEntryRecurseType {
		DIRINDEX,
		ALL,
		DIRINDEX_AND_SUBFILES
	}
	
	public static enum PathEntryType {
		DIRINDEX,
		FILE
	}

	@DatabaseField
	String md5 = null;
	
	@DatabaseField(id=true)
	String localPath = null;
	
	@DatabaseField
	String jsonInfo = null;
	
	@DatabaseField
	long hashTime = 0;
	
	PathEntryRecurseType recurseType = PathEntryRecurseType.ALL;
	PathEntryType type = PathEntryType.FILE;
	int depth = 0;

	
	/**
	 * ORMLite builds loaded rows through this no-argument constructor before it fills the
	 * annotated columns.
	 */
	public PathEntry(){
		md5 = null;
		depth = 0;
		recurseType = PathEntryRecurseType.ALL;
		type = PathEntryType.FILE;
		localPath = null;
		jsonInfo = null;
		hashTime = 0;
	}
	
	/**
	 * jsonInfo keeps its null initializer here. hashTime is the current epoch time in
	 * milliseconds.
	 */
	public PathEntry(String _md5, String _localPath, PathEntryType _type, PathEntryRecurseType _recurseType, int _depth){
		md5 = _md5;
		depth = _depth;
		recurseType = _recurseType;
		type = _type;
		localPath = _localPath;
		
		hashTime = new Date().getTime();
	}
	
	public PathEntry(String _localPath){
		md5 = null;
		depth = 0;
		recurseType = PathEntryRecurseType.ALL;
		type = PathEntryType.FILE;
		localPath = _localPath;
		jsonInfo = null;
		hashTime = new Date().getTime();
	}
	
	public String getMd5() {
		return md5;
	}

	public String getLocalPath() {
		return localPath;
	}

	public PathEntryType getType() {
		return type;
	}

	public PathEntryRecurseType getRecurseType() {
		return recurseType;
	}
	
	public int getDepth() {
		return depth;
	}
	
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((localPath == null) ? 0 : localPath.hashCode());
		
		return result;
	}
	
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		PathEntry other = (PathEntry) obj;
		if (localPath == null) {
			if (other.localPath != null)
				return false;
		} else if (!localPath.equals(other.localPath))
			return false;
		return true;
	}

	public String getJsonInfo() {
		return jsonInfo;
	}

	public void setJsonInfo(String jsonInfo) {
		this.jsonInfo = jsonInfo;
	}

	/**
	 * Replacing the hash also updates hashTime to now.
	 */
	public void setMd5(String md5) {
		this.hashTime = new Date().getTime();
		this.md5 = md5;
	}

	public long getHashTime() {
		return hashTime;
	}
}
