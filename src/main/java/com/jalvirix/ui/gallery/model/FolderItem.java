package com.jalvirix.ui.gallery.model;

/**
 * A picture folder of the gallery: its path, name, first picture and picture count.
 */
public class FolderItem {

	private String dir;

	private String name;

	private String firstImagePath;

	private int count;

	private boolean selected;

	public String getDir() {
		return dir;
	}

	public void setDir(String dir) {
		this.dir = dir;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setFirstImagePath(String firstImagePath) {
		this.firstImagePath = firstImagePath;
	}

	public void setCount(int count) {
		this.count = count;
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
	}
}
