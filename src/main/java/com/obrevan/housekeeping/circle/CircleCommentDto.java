package com.obrevan.housekeeping.circle;

/**
 * One comment on a circle topic.
 */
public class CircleCommentDto {

	/**
	 * 0 shows the author's name; any other value hides it.
	 */
	private int isAnonymous;
	private String author;
	private String publishDate;
	private String comment;

	/**
	 * Any nonzero value means anonymous, so test against 0.
	 */
	public int getIsAnonymous() {
		return isAnonymous;
	}

	public String getAuthor() {
		return author;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getComment() {
		return comment;
	}
}
