/*
 * An immutable value built from one menu entry. The constructor sets every field, and only getters
 * follow.
 */
package com.obnolio.smsx.dashboard.menu;

/**
 * One entry of a JSON list menu: what it shows and the screen it opens.
 */
public class MenuItem {

	private String icon;
	private String title;
	private String subTitle;
	private String path;
	/**
	 * YF.startNextActivity opens a screen for 1, 2, 6, 11, 12, 16 and 17, and the error screen for
	 * any other number.
	 */
	private int controllerType;
	private boolean enableZoom;
	/**
	 * Boxed, so either date may be null.
	 */
	private Long startDate;
	private Long endDate;

	public MenuItem(String icon, String title, String subTitle, String path, int controllerType, boolean enableZoom, Long startDate, Long endDate) {
		this.icon = icon;
		this.title = title;
		this.subTitle = subTitle;
		this.path = path;
		this.controllerType = controllerType;
		this.enableZoom = enableZoom;
		this.startDate = startDate;
		this.endDate = endDate;
	}

	public String getIcon() {
		return icon;
	}

	public String getTitle() {
		return title;
	}

	public String getSubTitle() {
		return subTitle;
	}

	public String getPath() {
		return path;
	}

	public int getControllerType() {
		return controllerType;
	}

	public boolean isEnableZoom() {
		return enableZoom;
	}

	public Long getStartDate() {
		return startDate;
	}

	public Long getEndDate() {
		return endDate;
	}
}
