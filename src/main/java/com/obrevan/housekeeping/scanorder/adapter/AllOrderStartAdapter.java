/*
 * Binds each service line of an order to a row that shows its prices, pay state, selection
 * checkbox, elapsed service minutes, a quantity counter and a strip of photo thumbnails. While
 * binding, getView writes the unit price it shows back into the bean's itemActualPrices.
 * MyOnCountClickListener later multiplies that value by the new quantity to recompute
 * paymentAmount, so a row must be bound before its counter is used. The photo strip for each row
 * comes from pathss at the same position. Photo taps record the row in the activity's static
 * picNum and start the picker or the viewer through context.startActivityForResult, using the
 * request codes 102 and 103.
 */
package com.obrevan.housekeeping.scanorder.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.obrevan.housekeeping.photo.Attach;
import com.obrevan.housekeeping.photo.PhotosActivity;
import com.obrevan.housekeeping.photo.ShowPhotoActivity;
import com.obrevan.housekeeping.scanorder.ScanOrderDetailQHStartActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean.SingleOrderDetailBean;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.view.HorizontalListView;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.widget.CountLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanlavio.helper.util.UtilToast;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class AllOrderStartAdapter extends BaseAdapter {
	/**
	 * The hosting activity: it inflates the rows and starts the photo activities, so their results
	 * come back to it.
	 */
	private ScanOrderDetailQHStartActivity context;
	private List<SingleOrderDetailBean> serviceWorkInfoDto;// 服务项目
	private boolean isMember;
	private HousekeepingApplication housekeepingApplication;
	private String levelName;
	private String sysTime;
	/**
	 * Holds one attachment list per row, in the same order as serviceWorkInfoDto; getView calls
	 * pathss.get(position), so it needs at least as many entries as there are beans.
	 */
	private ArrayList<ArrayList<Attach>> pathss;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	
	/**
	 * Cap on attachments per row; showAllPics refuses to open the picker once a row has this many.
	 */
	private static final int MAX_PIC = 10;
	private static final int REQUEST_CHECK_PHOTO = 102;
	private static final int REQUEST_SHOW_PHOTO = 103;
	/**
	 * Prefixed to local attachment paths so ImageLoader reads them as file URIs.
	 */
	private static final String FILE_HEAD = "file://";
	
	public AllOrderStartAdapter(ScanOrderDetailQHStartActivity context,List<SingleOrderDetailBean> serviceWorkInfoDto, boolean isMember, String levelName, String sysTime,ArrayList<ArrayList<Attach>> pathss) {
		this.context = context;
		this.serviceWorkInfoDto = serviceWorkInfoDto;
		this.isMember = isMember;
		this.housekeepingApplication = HousekeepingApplication.getApplication();
		this.levelName = levelName;
		this.sysTime = sysTime;
		this.pathss = pathss;
		this.imageLoader = ImageLoader.getInstance();
		// Shows the launcher icon while loading, for an empty URI and on failure; images are
		// cached in memory and on disk, and EXIF orientation is applied.
		this.options = new DisplayImageOptions.Builder()
	    .showImageOnLoading(R.drawable.ic_launcher)
		.showImageForEmptyUri(R.drawable.ic_launcher)
		.showImageOnFail(R.drawable.ic_launcher)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.build();
	}
	
	@SuppressLint("InflateParams") @Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
		// Views are looked up once per inflated row and kept in the tag, so recycled rows skip
		// findViewById.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_order_start, null);
			viewHolder.txProName = convertView.findViewById(R.id.tx_order_toservice_project_name);
			viewHolder.txSerTime = convertView.findViewById(R.id.tx_order_toservice_time);
			viewHolder.txSerNum = convertView.findViewById(R.id.tx_order_toservice_num);
			viewHolder.countLayout = convertView.findViewById(R.id.cl_detailcommodity_price);
			viewHolder.txSerPrice = convertView.findViewById(R.id.tx_order_toservice_price);
			viewHolder.txSerMemberPrice = convertView.findViewById(R.id.tx_order_toservice_memberPrice);
			viewHolder.txSerRequest = convertView.findViewById(R.id.tx_order_service_detail_request);
			viewHolder.txSerCosts = convertView.findViewById(R.id.tx_order_toservice_project_costs);
			viewHolder.txProNum = convertView.findViewById(R.id.tx_order_servicing_project_number);
			viewHolder.txSerPayState = convertView.findViewById(R.id.tx_order_toservice_detail_payState);
			viewHolder.txSerStartTime = convertView.findViewById(R.id.tx_order_toservice_project_starttime);
			viewHolder.txServicedTime = convertView.findViewById(R.id.tx_order_toservice_project_servicedtime);
			viewHolder.horListView = convertView.findViewById(R.id.hrv_h);
			viewHolder.llSerPayState = convertView.findViewById(R.id.ll_order_toservice_detail_payState);
			viewHolder.viewLine = convertView.findViewById(R.id.view_order_toservice_detail_payState);
			viewHolder.cb_box = convertView.findViewById(R.id.cb_boxx);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final SingleOrderDetailBean orderDetailBean = serviceWorkInfoDto.get(position);

		// The row total; it is shown as the cost in every branch below, and the counter listener
		// replaces it.
		Double price = orderDetailBean.getPaymentAmount();
		
		String memberPrice = "";
		DecimalFormat format = new DecimalFormat("0.00");
		// For this package the unit price is total divided by amount, e.g. 90.00 over 3 gives
		// "30.00"; a zero or negative amount keeps the unit price of the last bind ("0" if none)
		// to avoid dividing by zero.
		if(StrUtils.isGDFSPackage(context)){
			if(orderDetailBean.getAmount()>0){
				memberPrice = format.format(price/orderDetailBean.getAmount());
			}else{
				memberPrice = StrUtils.defIfEmpty(orderDetailBean.getItemActualPrices(), "0");
			}
		}else{
			// For other packages the member price is looked up by msiId and the stored card level;
			// an empty result means no member price, which the isMember branch tests for.
			memberPrice = housekeepingApplication.getDBAdapter().getProducePrice(String.valueOf(orderDetailBean.getMsiId()),SPUtils.getCardLevel(context));
		}
		viewHolder.txProName.setText(StrUtils.defIfEmpty(orderDetailBean.getItemName(), ""));
		viewHolder.txSerTime.setText(StrUtils.deleteLastNDigits(orderDetailBean.getServiceTimeStart(), 3));
		viewHolder.txSerNum.setText(""+orderDetailBean.getAmount());
		viewHolder.txProNum.setText(StrUtils.defIfEmpty(orderDetailBean.getOrderNO(), ""));
		// A recycled row may still have the strike-through of a row with a member price.
		viewHolder.txSerPrice.setPaintFlags(viewHolder.txSerPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
		// Each branch stores the unit price it shows in itemActualPrices, because the counter
		// listener multiplies that value. For example, a member price "30.00" with the amount
		// changed to 4 gives 120.00.
		if(isMember){
			// With no member price, a member is shown the list price like a non-member, and the
			// member label is hidden.
			if("".equals(memberPrice)){
				orderDetailBean.setItemActualPrices(""+orderDetailBean.getItemprice());
				viewHolder.txSerMemberPrice.setText("¥"+memberPrice+"（"+levelName+"会员价）");
				viewHolder.txSerMemberPrice.setVisibility(View.GONE);
				viewHolder.txSerPrice.setText("¥"+format.format(orderDetailBean.getItemprice()));
				viewHolder.txSerCosts.setText("¥"+format.format(price));
			}else{
				orderDetailBean.setItemActualPrices(memberPrice);
				viewHolder.txSerMemberPrice.setText("¥"+memberPrice+"（"+levelName+"会员价）");
				viewHolder.txSerMemberPrice.setVisibility(View.VISIBLE);				
				//会员会删除线
				viewHolder.txSerPrice.setText("¥"+format.format(orderDetailBean.getItemprice()));
				// The strike-through flag is added to the paint's other flags; each bind clears it
				// first, so a recycled row without a member price does not keep it.
				viewHolder.txSerPrice.setPaintFlags(viewHolder.txSerPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
				viewHolder.txSerCosts.setText("¥"+format.format(price));
			}
		}else{
			orderDetailBean.setItemActualPrices(""+orderDetailBean.getItemprice());
			viewHolder.txSerMemberPrice.setText("¥"+memberPrice+"（"+levelName+"会员价）");
			viewHolder.txSerMemberPrice.setVisibility(View.GONE);
			viewHolder.txSerPrice.setText("¥"+format.format(orderDetailBean.getItemprice()));
			viewHolder.txSerCosts.setText("¥"+format.format(price));
			
		}
		
		// Only status 1 shows as paid; 0 and any other value show as unpaid, because the if/else
		// below overrides the first check.
		if (orderDetailBean.getPaymentStatus() == 0) {
			viewHolder.txSerPayState.setText("未支付");
		}
		if (orderDetailBean.getPaymentStatus() == 1) {
			viewHolder.txSerPayState.setText("已支付");
		} else {
			viewHolder.txSerPayState.setText("未支付");
		}
		// The checkbox mirrors the bean's choose flag. A click toggles the flag and calls
		// notifyDataSetChanged, so the box is redrawn from the bean, not from its own state.
		if(orderDetailBean.isChoose()){
			viewHolder.cb_box.setChecked(true);
		}else{
			viewHolder.cb_box.setChecked(false);
		}
		viewHolder.cb_box.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(orderDetailBean.isChoose()){
					orderDetailBean.setChoose(false);
				}else{
					orderDetailBean.setChoose(true);
				}
				notifyDataSetChanged();
			}
		});
		viewHolder.txSerRequest.setText(StrUtils.defIfEmpty(orderDetailBean.getRequirement(), ""));
		
		viewHolder.txSerStartTime.setText(StrUtils.deleteLastNDigits(orderDetailBean.getActualTimeStart(), 3));
		try {
			// Elapsed minutes are the gap between sysTime and the actual start, in milliseconds
			// divided by 60000; on a parse failure the text is cleared.
			viewHolder.txServicedTime.setText(((TimeUtil.dateToStamp(sysTime)-TimeUtil.dateToStamp(orderDetailBean.getActualTimeStart()))/(1000*60))+"分钟");
		} catch (ParseException e) {
			e.printStackTrace();
			viewHolder.txServicedTime.setText("");
		}
		
		// The counter starts at the bean's amount; txSerNum is made INVISIBLE, so it keeps its
		// space while the counter shows the number instead.
		viewHolder.countLayout.getEditText().setText(""+orderDetailBean.getAmount());
		viewHolder.countLayout.getEditText().setVisibility(View.VISIBLE);
		viewHolder.countLayout.getLeftImageView().setVisibility(View.VISIBLE);
		viewHolder.llSerPayState.setVisibility(View.VISIBLE);
		viewHolder.viewLine.setVisibility(View.VISIBLE);
		
		// A new strip adapter is made on every bind from this row's attachment list, and it
		// carries the row index into the photo click handlers.
		horAdapter adapter = new horAdapter(context.getApplicationContext(),pathss.get(position),position);//照片多选
		viewHolder.horListView.setAdapter(adapter);
		
		viewHolder.txSerNum.setVisibility(View.INVISIBLE);
		viewHolder.countLayout.setVisibility(View.VISIBLE);
		// A new listener is attached on every bind, so a recycled row's counter updates the bean
		// now at this position, not the one it showed before.
		viewHolder.countLayout.setOnCountClickListener(new MyOnCountClickListener(orderDetailBean, viewHolder));
		return convertView;
	}
	
	/**
	 * Caches the views of one order row; it is stored in the row's tag.
	 */
	static class ViewHolder {
		TextView txProName;
		TextView txProNum;
		TextView txSerTime;
		TextView txSerNum;
		TextView txServicedTime;
		TextView txSerPrice;
		TextView txSerMemberPrice;
		TextView txSerRequest;
		TextView txSerPayState;
		TextView txSerCosts;
		TextView txSerStartTime;
		HorizontalListView horListView;
		CountLayout countLayout;
		LinearLayout llSerPayState;
		View viewLine;
		CheckBox cb_box;
	}
	
	
	
	@Override
	public int getCount() {
		return serviceWorkInfoDto.size();
	}

	@Override
	public Object getItem(int position) {
		return serviceWorkInfoDto.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Handles counter clicks for one bean and row. It sets the amount to currentNum, parses
	 * itemActualPrices as the unit price and stores amount times that price as paymentAmount. It
	 * refreshes only the cost text, without notifyDataSetChanged; isAddItem is ignored. Example: 3
	 * at "25.5" gives 76.50.
	 */
	private final class MyOnCountClickListener implements CountLayout.OnCountClickListener {
		private SingleOrderDetailBean serviceBean;
		private ViewHolder holder;

		public MyOnCountClickListener(SingleOrderDetailBean serviceBean, ViewHolder holder) {
			this.serviceBean = serviceBean;
			this.holder = holder;
		}

		@Override
		public void onCountClick(int currentNum, boolean isAddItem) {
			serviceBean.setAmount(currentNum);
			DecimalFormat format = new DecimalFormat("0.00");
			Double pay = serviceBean.getAmount() * Double.parseDouble(serviceBean.getItemActualPrices());
			serviceBean.setPaymentAmount(pay);
			holder.txSerCosts.setText("¥"+format.format(pay));
		}
		
	}
	
	/**
	 * Adapter for the thumbnail strip of one row: cell 0 is always the add button, and cell i
	 * shows attachment i-1.
	 */
	class horAdapter extends BaseAdapter {
		private ArrayList<Attach> paths;
		private LayoutInflater mInflater;
		private Context mContext;
		private int pos;

		public horAdapter(Context context, ArrayList<Attach> ll,int pos) {
			this.mContext = context;
			this.paths = ll;
			this.pos = pos;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			// One more cell than there are attachments, for the add button; two photos give three
			// cells.
			return paths.size() + 1;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") @Override
		public View getView(final int position, View convertview, ViewGroup parent) {
			ViewHolder holder = null;
			if (convertview == null) {
				holder = new ViewHolder();
				convertview = mInflater.inflate(R.layout.item_img_choose, null);
				holder.picImg = convertview.findViewById(R.id.iv_pic);
				holder.hintImg = convertview.findViewById(R.id.iv_hint_cloud);
				holder.delImg = convertview.findViewById(R.id.iv_hint_del);
				holder.contentLayout = convertview.findViewById(R.id.rl_content_ord);
				convertview.setTag(holder);
			} else {
				holder = (ViewHolder) convertview.getTag();
			}
			// The add cell: both badges are hidden, and a tap records the row and opens the picker
			// unless the cap is reached.
			if (position == 0) {
				holder.picImg.setImageResource(R.drawable.icon_pic_add);
				holder.hintImg.setVisibility(View.GONE);
				holder.delImg.setVisibility(View.GONE);
				holder.contentLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ScanOrderDetailQHStartActivity.picNum = pos;
						showAllPics(paths);
					}
				});
			} else {
				final Attach attach = paths.get(position - 1);
				// Attachments of type TYPE_DELETE show the delete badge; the others hide it. The
				// hint badge is hidden in both cases.
				if (attach.getId() == Attach.TYPE_DELETE) {
					holder.hintImg.setVisibility(View.GONE);
					holder.delImg.setVisibility(View.VISIBLE);
					imageLoader.displayImage(FILE_HEAD+attach.getPath(), holder.picImg, options);
				} else {
					imageLoader.displayImage(FILE_HEAD+attach.getPath(), holder.picImg, options);
					holder.hintImg.setVisibility(View.GONE);
					holder.delImg.setVisibility(View.GONE);
				}
				holder.contentLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The viewer gets the whole list and the index position-1, which removes
						// the offset of the add cell, along with the tag value "de".
						ScanOrderDetailQHStartActivity.picNum = pos;
						ArrayList<String> strings = new ArrayList<>();
						strings.add(attach.getPath());
						Intent intent = new Intent(context, ShowPhotoActivity.class);
						intent.putParcelableArrayListExtra("photo_attachs", paths);
						intent.putExtra("tag", "de");
						intent.putExtra("position", position - 1);
						context.startActivityForResult(intent, REQUEST_SHOW_PHOTO);
					}
				});
			}

			return convertview;
		}

		public class ViewHolder {
			private ImageView picImg;
			private ImageView hintImg;
			private ImageView delImg;
			private RelativeLayout contentLayout;
		}
	}
	
	/**
	 * Opens the picker only while the row is below MAX_PIC. Local attachments are passed as
	 * already checked, and max is the free slots plus those checked ones. Example: 4 attachments,
	 * 3 of them local, give max = 10 - 4 + 3 = 9, so with the one non-local attachment a row again
	 * tops out at 10.
	 */
	private void showAllPics(ArrayList<Attach> attachs) {
		if (attachs.size() >= MAX_PIC) {
			UtilToast.show("最多选择"+MAX_PIC+"张照片");
			return;
		}
		Intent intent = new Intent(context, PhotosActivity.class);
		ArrayList<String> checkedPaths = new ArrayList<>();
		for (Attach attach : attachs) {
			if (attach.getId() == Attach.TYPE_LOCAL) {
				checkedPaths.add(attach.getPath());
			}
		}
		intent.putExtra("max", MAX_PIC - attachs.size() + checkedPaths.size());
		intent.putStringArrayListExtra("checked_paths", checkedPaths);
		context.startActivityForResult(intent, REQUEST_CHECK_PHOTO);
	}
	
}
