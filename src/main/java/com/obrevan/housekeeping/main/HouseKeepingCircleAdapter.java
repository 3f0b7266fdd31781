/*
 * Binds a list of housekeeping circle posts to list rows, each showing a title, the publish day,
 * praise and comment counts and a picture. The constructor keeps the caller's list by reference,
 * so the owner changes that list and then calls notifyDataSetChanged to redraw. getView recycles
 * rows through a holder stored in each row's tag, and loads pictures asynchronously with one set
 * of display options built up front.
 */
package com.obrevan.housekeeping.main;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obrevan.housekeeping.circle.HouseKeepingCircleDto;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class HouseKeepingCircleAdapter extends BaseAdapter {
	private List<HouseKeepingCircleDto> circleDtos;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	/**
	 * Display options are built once and shared by every row. Loading, an empty URL and a failed
	 * load all show the same placeholder, and pictures are cached in memory and on disk and
	 * stretched to the view.
	 */
	public HouseKeepingCircleAdapter(List<HouseKeepingCircleDto> circles) {
		circleDtos = circles;
		imageLoader = ImageLoader.getInstance();
		options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.circle_normal) //设置图片在下载期间显示的图片
				.showImageForEmptyUri(R.drawable.circle_normal)//设置图片Uri为空或是错误的时候显示的图片
				.showImageOnFail(R.drawable.circle_normal)  //设置图片加载/解码过程中错误时候显示的图片
				.cacheInMemory(true)//设置下载的图片是否缓存在内存中
				.cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
				.considerExifParams(true)  //是否考虑JPEG图像EXIF参数（旋转，翻转）
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)//设置图片以如何的编码方式显示
				.build();//构建完成
	}

	@Override
	public int getCount() {
		// Reads the live list size, so posts the owner adds show up after it notifies the adapter.
		return circleDtos.size();
	}

	@Override
	public Object getItem(int i) {
		// Returns the position index, not the post object.
		return i;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View convertView, ViewGroup parent) {
		RecordHolder holder = null;
		// A null convertView means there is no row to recycle. In that case a row is inflated and
		// its child views are cached in a holder on the tag; otherwise the cached holder is reused
		// and findViewById is skipped.
		if (convertView == null) {
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_housekeepingcircle, parent, false);
			holder = new RecordHolder();
			holder.tv_title = convertView.findViewById(R.id.hkc_title);
			holder.tv_publishDate = convertView.findViewById(R.id.tv_hkc_time);
			holder.tv_praiseCount = convertView.findViewById(R.id.praiseCount);
			holder.tv_commentCount = convertView.findViewById(R.id.commentCount);
			holder.iv_picUrl = convertView.findViewById(R.id.hkc_picUrl);
			convertView.setTag(holder);
		} else {
			holder = (RecordHolder) convertView.getTag();
		}
		HouseKeepingCircleDto dto = circleDtos.get(i);
		holder.tv_title.setText(StrUtils.defIfNull(dto.getTitle(), ""));
		// A null publish date becomes empty, and the check below then swaps it for the current
		// time, so the row still shows a day.
		String date = StrUtils.defIfNull(dto.getPublishDate(), "");
		// The pattern must match the server's publishDate format, or parse throws and the date
		// text shows the publish date as it came.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd" + " " + "HH:mm:ss");
		Date curDate = new Date();
		String str = formatter.format(curDate);
		if (date.equals("")) {
			date = str;
		}
		try {
			Date date1 = formatter.parse(StrUtils.defIfNull(date, ""));
			Calendar cal = Calendar.getInstance();
			cal.setTime(date1);
			int year = cal.get(Calendar.YEAR);
			// Calendar months start at 0, so 1 is added. The text has no zero padding: month index
			// 2 becomes 3, and day 5 prints as 5, not 05.
			int month = cal.get(Calendar.MONTH) + 1;
			int day = cal.get(Calendar.DAY_OF_MONTH);
			holder.tv_publishDate.setText(year + "-" + month + "-" + day);
		} catch (ParseException e) {
			e.printStackTrace();
			holder.tv_publishDate.setText(date);
		}

		// Counts are strings and are shown as they are; null shows as blank.
		holder.tv_praiseCount.setText(StrUtils.defIfNull(dto.getPraiseCount(), ""));
		holder.tv_commentCount.setText(StrUtils.defIfNull(dto.getCommentCount(), ""));
		// A null URL sets the placeholder directly. Because rows are recycled, this also replaces
		// a picture left behind by the previous post in the same row.
		if (dto.getPicUrl() != null){
			imageLoader.displayImage(dto.getPicUrl(), holder.iv_picUrl, options);
		}else {
			holder.iv_picUrl.setImageResource(R.drawable.circle_normal);
		}
		return convertView;
	}

	/**
	 * Child views of one inflated row, looked up once and kept in that row's tag.
	 */
	private static class RecordHolder {
		private TextView tv_title;
		private TextView tv_publishDate;
		private TextView tv_praiseCount;
		private TextView tv_commentCount;
		private ImageView iv_picUrl;
	}
}
