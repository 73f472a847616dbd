package com.obnolio.smsx.dashboard.view;

public interface SimpleClickListener  {
	
	/**
	 * @return true wenn consumed
	 */
	boolean onSimpleClick(float x, float y);
}
