/*
 * Binds each finished order line to a row view showing project number, name, scheduled time,
 * quantity, requirement, cost, payment state, actual start and end times, elapsed service minutes
 * and a horizontal strip of attachment photos. The outer adapter reads its rows straight from the
 * list passed in. It shares one image loader and one set of display options with the inner photo
 * adapter, which it builds afresh each time a row is bound. Tapping a photo starts a photo viewer
 * activity with that order's full path list and the tapped index.
 */
package com.obrevan.housekeeping.serviceorder.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.obrevan.housekeeping.photo.ShowPhotodelActivity;
import com.obrevan.housekeeping.serviceorder.MyorderFinishServerQHActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoBean;
import com.lanrefen.healson.data.TimeUtil;
import com.lanrefen.healson.load.HttpOperation;
import com.lanrefen.healson.util.StrUtils;
import com.lanrefen.healson.view.HorizontalListView;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.utils.SPUtils;
import com.talbeza.mobilepos.widget.CountLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

/**
 * 订单详情适配器
 */
public class AllOrderFinishQHAdapter extends BaseAdapter {

  /**
   * Hosting activity: rows are inflated from it, the card level is read from it, and the inner
   * adapter starts the photo viewer through it.
   */
  private MyorderFinishServerQHActivity context;
  /**
   * Held by reference, not copied, so changes the caller makes show on the next bind; getCount
   * reads its size directly, so it must not be null.
   */
  private List<JzServiceWorkInfoBean.SingleOrderDetailBean> serviceWorkInfoDto;// 获取订单模块和项目
  private ImageLoader imageLoader;
  private DisplayImageOptions options;
  private HousekeepingApplication housekeepingApp;
  /**
   * Caller's membership flag; getView unboxes it only after the member-price lookup returns a
   * non-empty string.
   */
  private Boolean isMember;

  public AllOrderFinishQHAdapter(MyorderFinishServerQHActivity c,
      List<JzServiceWorkInfoBean.SingleOrderDetailBean> list, Boolean p) {
    this.context = c;
    this.isMember = p;
    this.serviceWorkInfoDto = list;
    housekeepingApp = HousekeepingApplication.getApplication();
    imageLoader = ImageLoader.getInstance();
    // Shared by every thumbnail in the inner adapter: the launcher icon shows while loading, for
    // an empty URI and on failure, and images are cached in memory and on disk.
    options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.ic_launcher)
        .showImageForEmptyUri(R.drawable.ic_launcher)
        .showImageOnFail(R.drawable.ic_launcher)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build();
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
    // The row id is just the position.
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    ViewHolder holder = null;
    // Child views are looked up once per inflated row and kept in the holder tag, so a recycled
    // row is rebound without findViewById calls.
    if (null == convertView) {
      holder = new ViewHolder();
      // Inflating with a null parent means the row root's layout params are not applied against
      // the list.
      convertView = LayoutInflater.from(context).inflate(R.layout.item_order_detail_finish_qh, null);
      holder.txProName = convertView.findViewById(R.id.tx_order_toservice_project_name);
      holder.txSerTime = convertView.findViewById(R.id.tx_order_toservice_time);
      holder.txSerNum = convertView.findViewById(R.id.tx_order_toservice_num);
      holder.countLayout = convertView
          .findViewById(R.id.cl_detailcommodity_price);
      holder.txSerPrice = convertView.findViewById(R.id.tx_order_toservice_price);
      holder.txSerMemberPrice = convertView
          .findViewById(R.id.tx_order_toservice_memberPrice);
      holder.txSerRequest = convertView.findViewById(R.id.tx_order_service_detail_request);
      holder.txSerCosts = convertView.findViewById(R.id.tx_order_toservice_project_costs);
      holder.txProNum = convertView.findViewById(R.id.tx_order_servicing_project_number);
      holder.txSerPayState = convertView
          .findViewById(R.id.tx_order_service_detail_payState);
      holder.txSerStartTime = convertView
          .findViewById(R.id.tx_order_toservice_project_starttime);
      holder.txServicedTime = convertView
          .findViewById(R.id.tx_order_toservice_project_servicedtime);
      holder.horListView = convertView.findViewById(R.id.hrv_h);
      holder.llSerPayState = convertView
          .findViewById(R.id.ll_order_toservice_detail_payState);
      holder.viewLine = convertView
          .findViewById(R.id.view_order_toservice_detail_payState);
      holder.cb_box = convertView.findViewById(R.id.cb_boxx);
      holder.endTime = convertView.findViewById(R.id.tx_order_toservice_project_endtime);
      convertView.setTag(holder);
    } else {
      holder = (ViewHolder) convertView.getTag();
    }
    JzServiceWorkInfoBean.SingleOrderDetailBean data = serviceWorkInfoDto.get(position);
    // 设置项目编号
    holder.txProNum.setText(StrUtils.defIfNull(data.getOrderNO(), ""));

    // Always two decimals, so a payment amount of 12.5 prints as "12.50"; the member price comes
    // from the local database, keyed by the msiId and the card level stored for this context.
    DecimalFormat fnum = new DecimalFormat("0.00");
    // 服务价格
    Double price = data.getPaymentAmount();
    // 会员服务价格
    String memberprice = housekeepingApp.getDBAdapter()
        .getProducePrice(String.valueOf(data.getMsiId()), SPUtils.getCardLevel(context));
    // 服务项目
    holder.txProName.setText(StrUtils.defIfNull(data.getItemName(), ""));

    // 服务时间
    String start_time = StrUtils.deleteLastNDigits(data.getServiceTimeStart(), 3);
    // The scheduled start string is shortened by StrUtils.deleteLastNDigits with a count of 3
    // before display.
    holder.txSerTime.setText(start_time);

    // 服务数量
    holder.txSerNum.setText(data.getAmount() + "");
    // 服务要求
    holder.txSerRequest.setText(StrUtils.defIfNull(data.getRequirement(), ""));
    // 服务费用
    holder.txSerCosts.setText("¥" + fnum.format(price));
    // The empty-string check runs first, so isMember is unboxed only when the database returned a
    // member price.
    if ("".equals(memberprice)) {
      holder.txSerCosts.setText("¥" + fnum.format(price));
    } else if (isMember) {
      // 判断是否为会员
      holder.txSerCosts.setText("¥" + fnum.format(price));
    } else {
      holder.txSerCosts.setText("¥" + fnum.format(price));
    }

    // 支付状态
    int paymentStatus = data.getPaymentStatus();
    // Only status 1 reads as paid; 0 and any other value, such as 2 or -1, show unpaid.
    if (paymentStatus == 0) {
      // 未支付
      holder.txSerPayState.setText("未支付");
    } else if (paymentStatus == 1) {
      // 已支付
      holder.txSerPayState.setText("已支付");
    } else {
      // 未支付
      holder.txSerPayState.setText("未支付");
    }

    // Actual start and end get the same three-place shortening as the scheduled time.
    String start_actualTime = StrUtils.deleteLastNDigits(data.getActualTimeStart(), 3);
    holder.txSerStartTime.setText(start_actualTime);

    String end_actualTime = StrUtils.deleteLastNDigits(data.getActualTimeEnd(), 3);
    holder.endTime.setText(end_actualTime);

    try {
      // Elapsed minutes come from the raw end and start strings, not the trimmed display text, and
      // integer division truncates: a 90 500 ms gap shows "1分钟". A parse failure shows no
      // duration.
      holder.txServicedTime.setText(
          ((TimeUtil.dateToStamp(data.getActualTimeEnd())
              - TimeUtil.dateToStamp(data.getActualTimeStart())) / 60000)
              + "分钟");
    } catch (ParseException e) {
      e.printStackTrace();
      // Clearing the field keeps a recycled row from still showing the duration of the order it
      // held before.
      holder.txServicedTime.setText("");
    }
    // A new photo adapter on every bind makes a recycled row's strip show only this order's
    // attachments; the attachment list is passed through as is, and the inner getCount reads its
    // size.
    horAdapter adapters = new horAdapter(context.getApplicationContext(), data.getAttachmentList());
    holder.horListView.setAdapter(adapters);

    return convertView;
  }

  /**
   * Caches one order row's child views; it is stored as the row's tag and read back when the row
   * is recycled.
   */
  static class ViewHolder {
    TextView txProNum;// 项目编号
    TextView txProName;// 项目名称
    TextView txSerTime;// 服务时间
    TextView txSerNum;// 服务数量
    CountLayout countLayout;
    TextView txSerPrice;// 服务价格
    TextView txSerMemberPrice;// 服务会员价格
    TextView txSerRequest;// 服务请求
    TextView txSerCosts;// 服务费用
    TextView txSerPayState;// 服务支付状态
    TextView txSerStartTime;// 上门服务时间
    TextView endTime; // 结束时间
    TextView txServicedTime;// 服务用时
    LinearLayout llSerPayState;// 支付
    View viewLine;// 支付显示隐藏的横线
    HorizontalListView horListView;
    CheckBox cb_box;// 编辑功能删除选择按钮
  }

  /**
   * Non-static, so its getView can use the outer imageLoader, options and activity for loading
   * thumbnails and starting the viewer.
   */
  public class horAdapter extends BaseAdapter{

    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * Relative resource paths; each is appended to HttpOperation.BASE_URL_RES to form a thumbnail
     * URL.
     */
    private ArrayList<String> paths;

    public horAdapter(Context ctx, ArrayList<String> paths) {
        this.mContext = ctx;
        this.paths = paths;
        mInflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return paths.size();
    }

    @Override
    public Object getItem(int position) {
      return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      ViewHolder holder = null;
      if (null == convertView) {
        holder = new ViewHolder();
        convertView = mInflater.inflate(R.layout.item_img_choose,
            null);
        holder.picImg = convertView
            .findViewById(R.id.iv_pic);
        holder.hintImg = convertView
            .findViewById(R.id.iv_hint_cloud);
        holder.delImg = convertView.findViewById(R.id.iv_hint_del);
        holder.contentLayout = convertView.findViewById(R.id.rl_content_ord);
        convertView.setTag(holder);
      } else {
        holder = (ViewHolder) convertView.getTag();
      }
      // Both overlay icons are hidden on every bind, so a thumbnail only displays and opens the
      // viewer.
      holder.hintImg.setVisibility(View.GONE);

      holder.delImg.setVisibility(View.GONE);
      // Loading, caching and fallback images all follow the shared options built in the outer
      // constructor.
      imageLoader.displayImage(HttpOperation.BASE_URL_RES + paths.get(position), holder.picImg, options);
      // A fresh listener on each bind captures the current position and paths, so a recycled
      // thumbnail opens the right photo.
      holder.contentLayout.setOnClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
          // Started from the outer activity rather than mContext, which holds the application
          // context, so no new-task flag is needed.
          Intent intent = new Intent(context, ShowPhotodelActivity.class);
          intent.putStringArrayListExtra("photo_attach", paths);
          // The viewer receives the whole path list, the tapped index and a "tag" extra set to
          // "del".
          intent.putExtra("tag", "del");
          intent.putExtra("position", position);
          context.startActivity(intent);
      }
    });
      return convertView;
    }

    /**
     * Caches one thumbnail's views: the picture, the tappable container and the two hidden overlay
     * icons.
     */
    public class ViewHolder {
    private ImageView picImg;
    private RelativeLayout contentLayout;
    private ImageView hintImg;
    private ImageView delImg;
    }
  }
}
