/*
 * Lists the line items of a scanned order. Each row shows the item's name, times, quantity,
 * prices, payment state, a selection check box and a horizontal strip of attached photos. getView
 * binds one bean from the order list to a reused row and works out the unit price, either from the
 * payment amount or from a price lookup in the local database. It writes the chosen unit price
 * back into the bean so the quantity control can recompute the cost later. The photo list for a
 * row is pathss at the same position, so pathss must hold at least as many entries as the order
 * list. Photo taps store the row in ScanOrderDetailQHActivity.picNum and start a picker or a
 * viewer for a result.
 */
package com.obrevan.housekeeping.scanorder.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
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
import com.obrevan.housekeeping.scanorder.ScanOrderDetailQHActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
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

public class AllOrderAdapter extends BaseAdapter {

    /**
     * Cap on attachments per row; showAllPics refuses to open the picker once a row already holds
     * this many.
     */
    private final static int MAX_PIC                      = 10;
    /**
     * Request codes passed to startActivityForResult on the hosting activity, one for the picker
     * and one for the viewer.
     */
    private final static int REQUEST_CHECK_PHOTO          = 102;
    private final static int REQUEST_SHOW_PHOTO          = 103;
    /**
     * Prefix that turns a local file path into a file URI for ImageLoader.displayImage.
     */
    private static final String FILE_HEAD               = "file://";

    private ScanOrderDetailQHActivity                mActivity;
    /**
     * Row data; the listeners below change these beans in place (choose flag, amount, payment
     * amount), so the caller's list sees the edits.
     */
    private List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceWorkInfoDto;
    private boolean    isMember;
    private HousekeepingApplication application;
    private String sysTime;
    private String levelName;
    /**
     * One attachment list per order row, read by the same index as serviceWorkInfoDto.
     */
    private ArrayList<ArrayList<Attach>> pathss;
    private ImageLoader                imageLoader;
    private DisplayImageOptions        options;

    /**
     * Keeps references to the caller's lists rather than copies. sysTime is the end point for the
     * served-minutes figure on every row.
     */
    public AllOrderAdapter(ScanOrderDetailQHActivity activity, List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceWorkInfoDto, boolean isMember,
                           String levelName, String sysTime, ArrayList<ArrayList<Attach>> pathss){
        mActivity = activity;
        this.serviceWorkInfoDto = serviceWorkInfoDto;
        this.isMember = isMember;
        // Used only for the database price lookup when the package check in getView fails.
        application = HousekeepingApplication
                .getApplication();
        this.levelName = levelName;
        this.sysTime = sysTime;
        this.pathss = pathss;
        imageLoader = ImageLoader.getInstance();

        /**
         * 图片异步加载的参数设定
         */
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher) // 设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.ic_launcher)// 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.ic_launcher) // 设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)// 设置下载的图片是否缓存在内存中
                .cacheOnDisk(true)// 设置下载的图片是否缓存在SD卡中
                .considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        final View view;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mActivity).inflate(
                    R.layout.item_detail_order, null);
            holder.txProName = convertView.findViewById(R.id.tx_order_toservice_project_name);
            holder.txSerTime = convertView.findViewById(R.id.tx_order_toservice_time);
            holder.txSerNum = convertView.findViewById(R.id.tx_order_toservice_num);
            holder.countLayout = convertView.findViewById(R.id.cl_detailcommodity_price);
            holder.txSerPrice = convertView.findViewById(R.id.tx_order_toservice_price);
            holder.txSerMemberPrice = convertView.findViewById(R.id.tx_order_toservice_memberPrice);
            holder.txSerRequest = convertView.findViewById(R.id.tx_order_service_detail_request);
            holder.txSerCosts = convertView.findViewById(R.id.tx_order_toservice_project_costs);
            holder.txProNum = convertView.findViewById(R.id.tx_order_servicing_project_number);
            holder.txSerPayState = convertView.findViewById(R.id.tx_order_toservice_detail_payState);
            holder.txSerStartTime = convertView.findViewById(R.id.tx_order_toservice_project_starttime);
            holder.txServicedTime = convertView.findViewById(R.id.tx_order_toservice_project_servicedtime);
            holder.horListView = convertView.findViewById(R.id.hrv_h);
            holder.llSerPayState = convertView.findViewById(R.id.ll_order_toservice_detail_payState);
            holder.viewLine = convertView.findViewById(R.id.view_order_toservice_detail_payState);
            holder.cb_box = convertView.findViewById(R.id.cb_boxx);
            convertView.setTag(holder);
            view = convertView;
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }
        final JzServiceWorkInfoBean.SingleOrderDetailBean serviceBean = serviceWorkInfoDto.get(position);
        Double cost = serviceBean.getPaymentAmount();
        String memberPrice="0";
        DecimalFormat format = new DecimalFormat("0.00");
        // In this package the unit price comes from the payment amount divided by the quantity.
        // Example: 30.00 over 3 gives "10.00". A quantity of 0 or less keeps the unit price of the
        // last bind ("0" if none), which avoids dividing by zero.
        if (StrUtils.isGDFSPackage(mActivity)) {
            if(serviceBean.getAmount()>0){
                memberPrice =format.format(cost/serviceBean.getAmount());
            }else{
                memberPrice = StrUtils.defIfEmpty(serviceBean.getItemActualPrices(), "0");
            }
        }else {
            // Otherwise the price comes from the local database, keyed by the item's msiId and the
            // card level kept in shared preferences. An empty string here is handled below as
            // having no member price.
            memberPrice = application.getDBAdapter().getProducePrice(String.valueOf(serviceBean.getMsiId())
                    , SPUtils.getCardLevel(mActivity));
        }
        holder.txProName.setText(StrUtils.defIfEmpty(serviceBean.getItemName(), ""));
        String startTime = serviceBean.getServiceTimeStart();
        holder.txSerTime.setText(StrUtils.deleteLastNDigits(startTime,3));
        holder.txSerNum.setText(""+serviceBean.getAmount());
        holder.txProNum.setText(StrUtils.defIfEmpty(serviceBean.getOrderNO(), ""));
        // A recycled row may still have the strike-through of a row with a member price.
        holder.txSerPrice.setPaintFlags(holder.txSerPrice.getPaintFlags() & ~Paint.STRIKE_THRU_TEXT_FLAG);
        // Three cases set the actual unit price. A member with a non-empty member price gets that
        // price, the member line shown and the list price struck through. Example: list price 12
        // and member price "10.00" store "10.00" and show ¥12.00 struck through. In every other
        // case the list price is stored and the member line is hidden, though its text is still
        // set.
        if (isMember) {
            if ("".equals(memberPrice)) {
                // The string stored here is what MyOnCountClickListener parses to recompute the
                // cost, so it must be set before the quantity can change.
                serviceBean.setItemActualPrices(""+serviceBean.getItemprice());
                holder.txSerMemberPrice
                        .setText("¥"+memberPrice+"（"+levelName+"会员价）");
                holder.txSerMemberPrice.setVisibility(View.GONE);
                holder.txSerPrice.setText("¥"+format.format(serviceBean.getItemprice()));
                // The cost shown is the bean's stored payment amount, not a product worked out
                // here.
                holder.txSerCosts.setText("¥"+format.format(cost));
            } else {
                serviceBean.setItemActualPrices(memberPrice);
                holder.txSerMemberPrice
                        .setText("¥"+memberPrice+"（"+levelName+"会员价）");
                holder.txSerMemberPrice.setVisibility(View.VISIBLE);
                holder.txSerPrice.setText("¥"+format.format(serviceBean.getItemprice()));
                holder.txSerPrice.setPaintFlags(holder.txSerPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG); // 中划线
                holder.txSerCosts.setText("¥"+format.format(cost));
            }

        } else {
            serviceBean.setItemActualPrices(""+serviceBean.getItemprice());
            holder.txSerMemberPrice
                    .setText("¥"+memberPrice+"（"+levelName+"会员价）");
            holder.txSerMemberPrice.setVisibility(View.GONE);
            holder.txSerPrice.setText("¥"+format.format(serviceBean.getItemprice()));
            holder.txSerCosts.setText("¥"+format.format(cost));
        }
        // Only status 1 gets the paid label; 0 and any other value get the unpaid label.
        int payStatus = serviceBean.getPaymentStatus();
        if (payStatus == 0) {
            holder.txSerPayState.setText("未支付");
        } else if (payStatus == 1) {
            holder.txSerPayState.setText("已支付");
        } else {
            holder.txSerPayState.setText("未支付");
        }
        // The check box is driven from the bean's choose flag, not from view state, because rows
        // are reused.
        if(serviceBean.isChoose()){
            holder.cb_box.setChecked(true);
        }else{
            holder.cb_box.setChecked(false);
        }
        // The listener is replaced on every bind, so it always toggles the bean now shown.
        // notifyDataSetChanged re-runs getView, which sets the box from the new flag.
        holder.cb_box.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                if(serviceBean.isChoose()){
                    serviceBean.setChoose(false);
                }else{
                    serviceBean.setChoose(true);
                }
                notifyDataSetChanged();
            }
        } );
        holder.txSerRequest.setText(StrUtils.defIfEmpty(serviceBean.getRequirement(), ""));
        holder.txSerStartTime.setText(StrUtils.deleteLastNDigits(serviceBean.getActualTimeStart(),3));
        // Example: with the sync time at 10:30:00 and the actual start at 10:00:00, the difference
        // is 1,800,000 ms, and divided by 60000 that shows 30 minutes.
        try {
            // The time served is the sync time minus the actual start, divided by 60000 to give
            // minutes. If parsing fails, the text is cleared so a recycled row does not keep the
            // previous row's value.
            holder.txServicedTime.setText((TimeUtil.dateToStamp(sysTime)-TimeUtil.dateToStamp(serviceBean.getActualTimeStart()))/60000+"分钟");
        } catch (ParseException e) {
            e.printStackTrace();
            holder.txServicedTime.setText("");
        }

        // The count control starts at the bean's amount and replaces the plain quantity text,
        // which is made INVISIBLE below so its space in the layout is kept.
        holder.countLayout.getEditText().setText(""+serviceBean.getAmount());
        holder.countLayout.getEditText().setVisibility(View.VISIBLE);
        holder.countLayout.getLeftImageView().setVisibility(View.VISIBLE);
        holder.llSerPayState.setVisibility(View.VISIBLE);
        holder.viewLine.setVisibility(View.VISIBLE);
        // A new photo adapter is built on every bind for this row's list. The application context
        // is used only to get an inflater.
        horAdapter adapter = new horAdapter(mActivity.getApplicationContext(),pathss.get(position),position);
        holder.horListView.setAdapter(adapter);
        holder.txSerNum.setVisibility(View.INVISIBLE);
        holder.countLayout.setVisibility(View.VISIBLE);
        // The listener holds this row's bean and holder, so a count change updates the cost text
        // of this row directly.
        holder.countLayout.setOnCountClickListener(new MyOnCountClickListener(serviceBean,holder));
        return convertView;
    }

    /**
     * Caches the views found when a row is first inflated, so reused rows skip the findViewById
     * lookups.
     */
    static class ViewHolder {
        TextView txProName;
        TextView txSerTime;
        TextView txSerNum;
        CountLayout countLayout;
        TextView txSerPrice;
        TextView txSerMemberPrice;
        TextView txSerRequest;
        TextView txSerCosts;
        TextView txProNum;
        TextView txSerPayState;
        TextView txSerStartTime;
        TextView txServicedTime;
        HorizontalListView horListView;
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
        // Ids are list positions, so they shift when items are added to or removed from the list.
        return position;
    }

    /**
     * Recomputes a row's cost when its quantity changes: amount times the stored actual unit
     * price. Example: a count of 3 at "10.00" stores a payment amount of 30.0 and shows ¥30.00.
     * Only the cost text is updated; the adapter is not refreshed.
     */
    private final class MyOnCountClickListener implements
            CountLayout.OnCountClickListener {
        private JzServiceWorkInfoBean.SingleOrderDetailBean serviceBean;
        private ViewHolder                                  holder;

        public MyOnCountClickListener(
                JzServiceWorkInfoBean.SingleOrderDetailBean serviceBean, ViewHolder holder) {
            this.serviceBean = serviceBean;
            this.holder = holder;
        }

        @Override
        public void onCountClick(int count, boolean isReduction) {
            serviceBean.setAmount(count);
            DecimalFormat format = new DecimalFormat("0.00");
            Double costs = serviceBean.getAmount()
                    * Double.parseDouble(serviceBean.getItemActualPrices());
            serviceBean.setPaymentAmount(costs);
            holder.txSerCosts.setText("¥"+format.format(costs));

        }
    }




    /**
     * Opens the photo picker for one row. Attachments whose id equals Attach.TYPE_LOCAL are passed
     * as already checked, and the limit counts them back in. Example: 4 attachments, 3 of them
     * matching, give a max of 10 - 4 + 3 = 9, with those 3 paths preselected.
     */
    private void showAllPics(ArrayList<Attach> attachs) {
        if (attachs.size() >= MAX_PIC) {
            UtilToast.show("最多选择10张照片");
            return;
        }

        Intent it = new Intent(mActivity, PhotosActivity.class);
        ArrayList<String> checkedPaths = new ArrayList<String>();
        for (Attach attach : attachs) {
            if (attach.getId() == Attach.TYPE_LOCAL) {
                checkedPaths.add(attach.getPath());
            }
        }

        it.putExtra("max", MAX_PIC - attachs.size() + checkedPaths.size());
        it.putStringArrayListExtra("checked_paths", checkedPaths);
        mActivity.startActivityForResult(it, REQUEST_CHECK_PHOTO);
    }

    /**
     * Adapter for a row's photo strip. Cell 0 is the add button, and cell n shows paths.get(n -
     * 1).
     */
    class horAdapter extends BaseAdapter {

        private Context mContext;

        private ArrayList<Attach> paths;

        /**
         * Index of the order row this strip belongs to. It is written to the static
         * ScanOrderDetailQHActivity.picNum before either activity starts, so that field holds the
         * last row tapped.
         */
        private int pos;

        private LayoutInflater mInflater;

        public horAdapter(Context context, ArrayList<Attach> paths,int pos) {
            mContext = context;
            this.paths = paths;
            this.pos = pos;
            mInflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        }

        @Override
        public int getCount() {
            // the first cell is the "add picture" button
            return paths.size() + 1;
        }

        /**
         * Returns the cell position, not the Attach.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            View view;
            ViewHolder viewHolder = null;
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = mInflater.inflate(R.layout.item_img_choose,null);
                viewHolder.picImg = convertView
                        .findViewById(R.id.iv_pic);
                viewHolder.hintImg = convertView
                        .findViewById(R.id.iv_hint_cloud);
                viewHolder.delImg = convertView
                        .findViewById(R.id.iv_hint_del);

                viewHolder.contentLayout = convertView
                        .findViewById(R.id.rl_content_ord);
                convertView.setTag(viewHolder);
                view = convertView;
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }


            // The add cell resets the image and hides both badges, because a reused cell may have
            // shown a photo.
            if (position == 0) {

                viewHolder.picImg
                        .setImageResource(R.drawable.icon_pic_add);
                viewHolder.hintImg.setVisibility(View.GONE);
                viewHolder.delImg.setVisibility(View.GONE);

                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ScanOrderDetailQHActivity.picNum = pos;
                        showAllPics(paths);
                    }
                });

            } else {

                final Attach attach = paths.get(position - 1);
                // Both branches load the same file URI with the shared display options. They
                // differ only in whether the delete badge is shown, which depends on the id
                // matching Attach.TYPE_DELETE.
                if (attach.getId() == Attach.TYPE_DELETE) {
                    viewHolder.hintImg.setVisibility(View.GONE);
                    viewHolder.delImg.setVisibility(View.VISIBLE);
                    imageLoader.displayImage(
                            FILE_HEAD + attach.getPath(),
                            viewHolder.picImg, options);
                } else {
                    imageLoader.displayImage(
                            FILE_HEAD + attach.getPath(),
                            viewHolder.picImg, options);
                    viewHolder.hintImg.setVisibility(View.GONE);
                    viewHolder.delImg.setVisibility(View.GONE);
                }

                // Opens the viewer with the whole attachment list and an index shifted by one to
                // skip the add cell. Tapping cell 1 passes index 0.
                viewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        ScanOrderDetailQHActivity.picNum = pos;
                        ArrayList<String> chooe = new ArrayList<String>();
                        chooe.add(attach.getPath());
                        Intent it = new Intent( mActivity, ShowPhotoActivity.class);
                        it.putParcelableArrayListExtra("photo_attachs",
                                paths);
                        it.putExtra("tag","de");
                        it.putExtra("position", position - 1);
                        mActivity.startActivityForResult(it, REQUEST_SHOW_PHOTO);
                    }
                });

            }

            return convertView;
        }

        /**
         * Separate from the outer ViewHolder; it holds the views of one photo cell.
         */
        public class ViewHolder {
            private RelativeLayout contentLayout;
            private ImageView picImg;
            private ImageView hintImg;
            private ImageView delImg;
        }
    }
}
