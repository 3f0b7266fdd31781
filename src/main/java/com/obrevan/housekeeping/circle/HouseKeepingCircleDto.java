package com.obrevan.housekeeping.circle;

/**
 * One topic of the staff circle as listed by the circle page.
 */
public class HouseKeepingCircleDto {

	/**
	 * This is 0 when never filled.
	 */
	private int id;
	private String title;
	private String publishDate;
	private String author;
	private String picUrl;
	private String content;
	/**
	 * Counts are kept as text; they are shown as they come.
	 */
	private String praiseCount;
	/**
	 * Like praiseCount this is text; Integer.parseInt throws on non-numeric text.
	 */
	private String commentCount;
	private String summary;
	private String refUrl;

	public int getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getAuthor() {
		return author;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getContent() {
		return content;
	}

	public String getPraiseCount() {
		return praiseCount;
	}

	public String getCommentCount() {
		return commentCount;
	}

	public String getSummary() {
		return summary;
	}

	public String getRefUrl() {
		return refUrl;
	}
}
