package com.talbeza.htoh.nurse.upload;

import com.lanrefen.healson.load.ObjectRequest;

/**
 * Answer of an attachment upload: the stored attachment's id and its server path.
 */
public class AttachBean extends ObjectRequest<AttachBean> {

	private int id;
	private String path;

	public int getId() {
		return id;
	}

	public String getPath() {
		return path;
	}
}
