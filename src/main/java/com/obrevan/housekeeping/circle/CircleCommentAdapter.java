/*
 * Binds a list of circle comments to list rows, one row per comment, reusing inflated row views
 * through a holder kept in each view's tag. Each row shows the author, or a fixed anonymous label,
 * plus the publish date and comment text, with null fields shown as empty.
 */
package com.obrevan.housekeeping.circle;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.util.List;

public class CircleCommentAdapter extends BaseAdapter {

	/**
	 * Kept as the caller passed it; getCount calls size() on it, so a null list fails there.
	 */
	private List<CircleCommentDto> commentDtos;

	public CircleCommentAdapter(List<CircleCommentDto> commentDtos) {
		this.commentDtos = commentDtos;
	}

	@Override
	public int getCount() {
		return commentDtos.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself as the item; the comment object is only read inside getView.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RecordHolder holder;
		// Views are inflated and looked up only for a new row; a recycled row brings its holder
		// back through the tag, so findViewById is not repeated.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_content_circle, parent, false);
			holder = new RecordHolder();
			holder.tv_author = convertView.findViewById(R.id.tv_author);
			holder.tv_publishdate = convertView.findViewById(R.id.tv_publishdate);
			holder.tv_content = convertView.findViewById(R.id.tv_content);

			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		final CircleCommentDto circleCommentDto = commentDtos.get(position);
		// Only an isAnonymous value of 0 shows the author; any other value, such as 1, shows the
		// fixed anonymous label instead.
		if(circleCommentDto.getIsAnonymous()==0){
			holder.tv_author.setText(StrUtils.defIfNull(circleCommentDto.getAuthor(), ""));
		}else{
			holder.tv_author.setText("匿名:");
		}
		holder.tv_publishdate.setText(StrUtils.defIfNull(circleCommentDto.getPublishDate(), ""));
		holder.tv_content.setText(StrUtils.defIfNull(circleCommentDto.getComment() , ""));
		return convertView;
	}

	/**
	 * Caches the three text views of one row so a recycled view can be rebound directly.
	 */
	private static class RecordHolder {
		private TextView tv_author,tv_publishdate,tv_content;
	}
}
