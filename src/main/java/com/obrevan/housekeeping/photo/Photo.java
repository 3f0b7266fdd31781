package com.obrevan.housekeeping.photo;

/**
 * A local picture in the picker with its checked state.
 */
public class Photo {

	/**
	 * checked starts false. path stays null until set.
	 */
	private String path;
	private boolean checked;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}
}
