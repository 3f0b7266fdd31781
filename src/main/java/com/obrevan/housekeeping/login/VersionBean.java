package com.obrevan.housekeeping.login;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * Latest app version offered by the server: version code, version name, description and apk url.
 */
public class VersionBean extends ObjectRequest<VersionBean> {

	/**
	 * Version code as text; compared with the installed versionCode after Integer.parseInt.
	 */
	private String sysVersion;
	/**
	 * This is the display name shown in the update dialog's title.
	 */
	private String version;
	private String verDesc;
	/**
	 * installApk derives the local apk file name from this url.
	 */
	private String url;

	public String getSysVersion() {
		return sysVersion;
	}

	public String getVersion() {
		return version;
	}

	public String getVerDesc() {
		return verDesc;
	}

	public String getUrl() {
		return url;
	}
}
