/*
 * Carries a circle item's comment list and praise list as one response object, typed to itself
 * through ObjectRequest.
 */
package com.obrevan.housekeeping.circle;

import com.lanrefen.healson.load.ObjectRequest;

import java.util.List;

public class CircleCommentInfoDto extends ObjectRequest<CircleCommentInfoDto> {
	
	/**
	 * Both lists stay null until their setters are called, so readers must handle null.
	 */
	private List<CircleCommentDto> comment;
	private List<CirclePraiseDto> praise;
	
	

	public List<CircleCommentDto> getComment() {
		return comment;
	}

	public void setComment(List<CircleCommentDto> comment) {
		this.comment = comment;
	}

	public List<CirclePraiseDto> getPraise() {
		return praise;
	}

	public void setPraise(List<CirclePraiseDto> praise) {
		this.praise = praise;
	}

}
