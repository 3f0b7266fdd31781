/*
 * Binds a list of service-order beans to ListView rows and picks one of four row layouts from each
 * bean's status. getItemViewType maps status 4 and status 5 to their own layouts and maps status 6
 * or 7 to a third. getView inflates a new row or reuses one, keeps the row's child views in a
 * holder stored as the view's tag, then fills the holder from the bean. Taps on the action buttons
 * go through the adapter's own onClick to the Callback given to the constructor, and each button
 * carries its row position as its tag. Address and picture taps go to listeners that must be set
 * through the two setters before any row is tapped.
 */
package com.obrevan.housekeeping.serviceorder.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.lanrefen.healson.util.StrUtils;
import com.talbeza.housekeeping.R;

import java.util.List;

public class JzServiceWorkInfoAdapter extends BaseAdapter implements OnClickListener {
    private Activity mContext;
    /**
     * View-type ids must stay within 0 to getViewTypeCount() - 1 because ListView uses them to
     * index its pools of recycled views.
     */
    private final int TYPE_4 = 0;
    private final int TYPE_5 = 1;
    private final int TYPE_6 =2;
    private final int TYPE_7 = 3;
    private List<JzServiceWorkInfoListBean> dataList;
    /**
     * Holds the bean of the row bound most recently; every getView call overwrites it, so it only
     * has meaning inside a single getView run.
     */
    private JzServiceWorkInfoListBean rowBean;
    /**
     * Receives taps on the start, return, finish and cancel buttons, which reach it through
     * onClick.
     */
    private JzServiceWorkInfoAdapter.Callback mCallback;
    private JzServiceWorkInfoAdapter.onItemAddressListener mOnItemAddressListener;
    private JzServiceWorkInfoAdapter.onItemPictureListener mOnItemPictureListener;

    /**
     * The list is stored by reference, so later changes to it appear once the adapter is notified.
     * The activity is used only to decide whether serving rows show the cancel button.
     */
    public JzServiceWorkInfoAdapter(List<JzServiceWorkInfoListBean> dataList, Activity mContext, JzServiceWorkInfoAdapter.Callback mCallback) {
        this.dataList = dataList;
        this.mContext = mContext;
        this.mCallback = mCallback;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return dataList == null ? 0 : dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // A position beyond the end of the list still throws from List.get; only a null list is
        // guarded here.
        return dataList == null ? null : dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so they change whenever items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Four recycle pools, one for each TYPE_ constant; getItemViewType must never return a
        // value outside 0 to 3.
        return 4;
    }

    @Override
    public int getItemViewType(int position) {
        // For example, status 5 gives TYPE_5 (1), and statuses 6 and 7 share the finished layout
        // TYPE_6 (2).
        if(dataList.size()>0){
            if (dataList.get(position).getStatus() == 4){
                return TYPE_4;
            }
            if (dataList.get(position).getStatus() == 5){
                return TYPE_5;
            }
            if (dataList.get(position).getStatus() == 6||dataList.get(position).getStatus() == 7){
                return TYPE_6;
            }
        }
        // Any other status, or an empty list, falls back to BaseAdapter's default of 0, which
        // equals TYPE_4, so such a row uses the to-service layout.
        return super.getItemViewType(position);
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        View retView = null;
        // The type decides which holder class the recycled view's tag is cast to. ListView passes
        // only a convertView from the same type's pool, so the cast matches.
        int curViewType = getItemViewType(position);
        ToserviceHolder toServiceHolder = null;
        ServingHolder servingHolder = null;
        FinishedHolder finishedHolder = null;
        EvaluatedHolder evaluatedHolder = null;
        if (convertView != null) {
            switch (curViewType) {
                case TYPE_4:
                    toServiceHolder = (ToserviceHolder) convertView.getTag();
                    retView = convertView;
                    break;
                case TYPE_5:
                    servingHolder = (ServingHolder) convertView.getTag();
                    retView = convertView;
                    break;
                case TYPE_6:
                    finishedHolder = (FinishedHolder) convertView.getTag();
                    retView = convertView;
                    break;
                case TYPE_7:
                    evaluatedHolder = (EvaluatedHolder) convertView.getTag();
                    retView = convertView;
                    break;

                default:
                    break;
            }
        } else {
            // For a new row, the layout for this type is inflated with attachToRoot false because
            // the ListView attaches it. Each child is looked up once, so later binds skip
            // findViewById.
            switch (curViewType) {
                case TYPE_4:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_order_toservice, parent, false);

                    toServiceHolder = new ToserviceHolder();

                    toServiceHolder.txClientName = retView.findViewById(R.id.tx_clientname);
                    toServiceHolder.txItemName = retView.findViewById(R.id.tx_order_servicing_project);
                    toServiceHolder.txPhone = retView.findViewById(R.id.tx_order_servicing_phone);
                    toServiceHolder.txServiceTime = retView.findViewById(R.id.tx_order_servicing_time);
                    toServiceHolder.txAddress = retView.findViewById(R.id.tx_order_toservice_address);
                    toServiceHolder.lyAddress = retView.findViewById(R.id.ly_order_address);
                    toServiceHolder.rlStartOrder = retView.findViewById(R.id.rl_start_order);
                    toServiceHolder.rlReturnOrder = retView.findViewById(R.id.rl_return_order);


                    retView.setTag(toServiceHolder);

                    break;
                case TYPE_5:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_order_servicing, parent, false);

                    servingHolder = new ServingHolder();

                    servingHolder.txItemName = retView.findViewById(R.id.tx_order_servicing_project);
                    servingHolder.txClientName = retView.findViewById(R.id.tx_clientname);
                    servingHolder.txPhone = retView.findViewById(R.id.tx_order_servicing_phone);
                    servingHolder.txServiceTime = retView.findViewById(R.id.tx_order_servicing_time);
                    servingHolder.txAddress = retView.findViewById(R.id.tx_order_toservice_address);
                    servingHolder.lyAddress = retView.findViewById(R.id.ly_order_address);
                    servingHolder.rlFinishOrder = retView.findViewById(R.id.rl_finishorder);
                    servingHolder.rlCancelOrder = retView.findViewById(R.id.rl_cancelorder);
                    servingHolder.line = retView.findViewById(R.id.line_finishorder);

                    // The cancel button and its divider are shown or hidden together, once, when
                    // the row is inflated, depending on StrUtils.isQHJTPackage. Reused serving
                    // rows keep whatever was set then.
                    if (StrUtils.isQHJTPackage(mContext)) {
                        servingHolder.rlCancelOrder.setVisibility(View.VISIBLE);
                        servingHolder.line.setVisibility(View.VISIBLE);
                    } else {
                        servingHolder.rlCancelOrder.setVisibility(View.GONE);
                        servingHolder.line.setVisibility(View.GONE);
                    }


                    retView.setTag(servingHolder);

                    break;
                case TYPE_6:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_order_finish, parent, false);

                    finishedHolder = new FinishedHolder();

                    finishedHolder.txItemName = retView.findViewById(R.id.tx_order_servicing_project);
                    finishedHolder.txClientName = retView.findViewById(R.id.tx_clientname);
                    finishedHolder.txPhone  = retView.findViewById(R.id.tx_order_servicing_phone);
                    finishedHolder.txServiceTime = retView.findViewById(R.id.tx_order_servicing_time);
                    finishedHolder.txAddress = retView.findViewById(R.id.tx_order_toservice_address);
                    finishedHolder.bc_picture =  retView.findViewById(R.id.bc_picture_tv);
                    finishedHolder.lyAddress = retView.findViewById(R.id.ly_order_address);
                    retView.setTag(finishedHolder);
                    break;
                case TYPE_7:
                    retView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_main_orde_evaluated, parent, false);

                    evaluatedHolder = new EvaluatedHolder();

                    evaluatedHolder.txItemName = retView.findViewById(R.id.tx_order_servicing_project);
                    evaluatedHolder.txClientName = retView.findViewById(R.id.tx_clientname);
                    evaluatedHolder.txPhone  = retView.findViewById(R.id.tx_order_servicing_phone);
                    evaluatedHolder.txServiceTime = retView.findViewById(R.id.tx_order_servicing_time);
                    evaluatedHolder.txAddress = retView.findViewById(R.id.tx_order_toservice_address);
                    evaluatedHolder.lyAddress = retView.findViewById(R.id.ly_order_address);
                    evaluatedHolder.star1 = retView.findViewById(R.id.img_order_finish_1);
                    evaluatedHolder.star2 = retView.findViewById(R.id.img_order_finish_2);
                    evaluatedHolder.star3 = retView.findViewById(R.id.img_order_finish_3);
                    evaluatedHolder.star4 = retView.findViewById(R.id.img_order_finish_4);
                    evaluatedHolder.star5 = retView.findViewById(R.id.img_order_finish_5);
                    evaluatedHolder.bc_picture =  retView.findViewById(R.id.bc_picture_tv);
                    retView.setTag(evaluatedHolder);
                    break;

                default:
                    break;
            }

        }
        // Binding uses the same curViewType as the holder lookup, so the holder used in each case
        // below is the one filled above.
        rowBean = dataList.get(position);
        switch (curViewType){
            case TYPE_4:
                if(rowBean != null){
                    toServiceHolder.txClientName.setText(StrUtils.defIfEmpty(rowBean.getClientName(), ""));
                    toServiceHolder.txItemName.setText(StrUtils.defIfEmpty(rowBean.getItemName(), ""));

                    // The phone number goes through StrUtils.getStarPhone before it is shown, and
                    // defIfEmpty supplies an empty-string default first.
                    toServiceHolder.txPhone.setText(StrUtils.getStarPhone(StrUtils.defIfEmpty(rowBean.getPhoneNum(), "")));
                    // To-service rows show the scheduled start time, while serving and finished
                    // rows show the actual start time.
                    toServiceHolder.txServiceTime.setText(StrUtils.deleteLastNDigits(rowBean.getServiceTimeStart(), 3));
                    toServiceHolder.txAddress.setText(StrUtils.defIfEmpty(rowBean.getAddress(), ""));
                    // Listeners are set again on every bind, because a recycled row would
                    // otherwise keep a listener that captured its earlier position.
                    // mOnItemAddressListener is called without a null check, so it must be set
                    // before the tap.
                    toServiceHolder.lyAddress.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemAddressListener.onAddressClick(position);
                        }
                    });
                    toServiceHolder.lyAddress.setTag(position);
                    // All action buttons share this adapter as their listener, and the position
                    // tag is how the Callback can tell which row's button was tapped.
                    toServiceHolder.rlStartOrder.setOnClickListener(this);
                    toServiceHolder.rlStartOrder.setTag(position);
                    toServiceHolder.rlReturnOrder.setOnClickListener(this);
                    toServiceHolder.rlReturnOrder.setTag(position);

                }
                break;
            case TYPE_5:
                if(rowBean != null){

                    servingHolder.txClientName.setText(StrUtils.defIfEmpty(rowBean.getClientName(), ""));
                    servingHolder.txItemName.setText(StrUtils.defIfEmpty(rowBean.getItemName(), ""));
                    
                    servingHolder.txPhone.setText(StrUtils.getStarPhone(StrUtils.defIfEmpty(rowBean.getPhoneNum(), "")));
                    servingHolder.txServiceTime.setText(StrUtils.deleteLastNDigits(rowBean.getActualTimeStart(), 3));
                    servingHolder.txAddress.setText(StrUtils.defIfEmpty(rowBean.getAddress(), ""));
                    servingHolder.lyAddress.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemAddressListener.onAddressClick(position);
                        }
                    });
                    servingHolder.lyAddress.setTag(position);
                    // Finish and cancel taps on serving rows take the same route: through onClick
                    // to the Callback, with the position in the tag.
                    servingHolder.rlFinishOrder.setOnClickListener(this);
                    servingHolder.rlFinishOrder.setTag(position);
                    servingHolder.rlCancelOrder.setOnClickListener(this);
                    servingHolder.rlCancelOrder.setTag(position);
                }
                break;
            case TYPE_6:
                if(rowBean != null){
                    finishedHolder.txClientName.setText(StrUtils.defIfEmpty(rowBean.getClientName(), ""));
                    finishedHolder.txItemName.setText(StrUtils.defIfEmpty(rowBean.getItemName(), ""));
                    finishedHolder.txPhone.setText(StrUtils.getStarPhone(StrUtils.defIfEmpty(rowBean.getPhoneNum(), "")));
                    finishedHolder.txServiceTime.setText(StrUtils.deleteLastNDigits(rowBean.getActualTimeStart(), 3));
                    finishedHolder.txAddress.setText(StrUtils.defIfEmpty(rowBean.getAddress(), ""));
                    finishedHolder.lyAddress.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemAddressListener.onAddressClick(position);
                        }
                    });
                    // The picture button is made visible and wired only when the app's package
                    // name equals this literal; otherwise this code leaves its visibility
                    // unchanged.
                    if (parent.getContext().getPackageName().equals("cn.mhjy.yzyl.housekeeping")){
                        finishedHolder.bc_picture.setVisibility(View.VISIBLE);
                        finishedHolder.bc_picture.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Passes the parent ViewGroup together with the position. The
                                // picture listener must already be set through
                                // setOnItemPictureClickListener.
                                mOnItemPictureListener.onPictureClick(position,parent);
                            }
                        });
                    }

                }
                // This tag is set even when the bean is null, unlike the other types, which store
                // their tags inside the null check.
                finishedHolder.lyAddress.setTag(position);
                break;
            case TYPE_7:
                if(rowBean != null){
                    evaluatedHolder.txClientName.setText(StrUtils.defIfEmpty(rowBean.getClientName(), ""));
                    evaluatedHolder.txItemName.setText(StrUtils.defIfEmpty(rowBean.getItemName(), ""));
                    evaluatedHolder.txPhone.setText(StrUtils.getStarPhone(StrUtils.defIfEmpty(rowBean.getPhoneNum(), "")));
                    // Evaluated rows show both the scheduled start and the scheduled end, joined
                    // by a separator and a line break so the range spans two lines.
                    evaluatedHolder.txServiceTime.setText(StrUtils.deleteLastNDigits(rowBean.getServiceTimeStart(), 3)+"至\n"+
                            StrUtils.deleteLastNDigits(rowBean.getServiceTimeEnd(), 3));
                    evaluatedHolder.txAddress.setText(StrUtils.defIfEmpty(rowBean.getAddress(), ""));

                    if (parent.getContext().getPackageName().equals("cn.mhjy.yzyl.housekeeping")){
                        evaluatedHolder.bc_picture.setVisibility(View.VISIBLE);
                        evaluatedHolder.bc_picture.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mOnItemPictureListener.onPictureClick(position,parent);
                            }
                        });
                    }

                    // A null or empty level counts as 0, and a non-numeric string makes
                    // Integer.parseInt throw NumberFormatException.
                    int interviewLevel = Integer.parseInt(StrUtils.defIfEmpty(rowBean.getInterviewLevel(), "0"));
                    // Level n lights the first 5 - n stars and grays the rest. For example, level
                    // 0 lights all five and level 3 lights only star1 and star2. Levels outside 0
                    // to 4 leave the star backgrounds as they were.
                    switch (interviewLevel) {
                        case 0:
                            evaluatedHolder.star1.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star2.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star3.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star4.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star5.setBackgroundResource(R.drawable.icon_order_star_light);
                            break;
                        case 1:
                            evaluatedHolder.star1.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star2.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star3.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star4.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star5.setBackgroundResource(R.drawable.icon_order_star_gray);
                            break;
                        case 2:
                            evaluatedHolder.star1.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star2.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star3.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star4.setBackgroundResource(R.drawable.icon_order_star_gray);
                            evaluatedHolder.star5.setBackgroundResource(R.drawable.icon_order_star_gray);
                            break;
                        case 3:
                            evaluatedHolder.star1.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star2.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star3.setBackgroundResource(R.drawable.icon_order_star_gray);
                            evaluatedHolder.star4.setBackgroundResource(R.drawable.icon_order_star_gray);
                            evaluatedHolder.star5.setBackgroundResource(R.drawable.icon_order_star_gray);
                            break;
                        case 4:
                            evaluatedHolder.star1.setBackgroundResource(R.drawable.icon_order_star_light);
                            evaluatedHolder.star2.setBackgroundResource(R.drawable.icon_order_star_gray);
                            evaluatedHolder.star3.setBackgroundResource(R.drawable.icon_order_star_gray);
                            evaluatedHolder.star4.setBackgroundResource(R.drawable.icon_order_star_gray);
                            evaluatedHolder.star5.setBackgroundResource(R.drawable.icon_order_star_gray);
                            break;
                    }
                    // Unlike the other types, evaluated rows set the address listener after the
                    // stars and store no position tag on lyAddress.
                    evaluatedHolder.lyAddress.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mOnItemAddressListener.onAddressClick(position);
                        }
                    });
                }
                break;


        }
        // Every type from getItemViewType falls in 0 to 3, and each of those cases either reuses
        // convertView or inflates a layout, so retView is set by the time it is returned.
        return retView;
    }

    @Override
    public void onClick(View view) {
        // Forwards each action-button tap unchanged; the view carries its row position as its tag.
        mCallback.click(view);
    }

    /**
     * Must be called before any address area is tapped, because the click handlers call the
     * listener directly.
     */
    public void setOnItemAddressClickListener(JzServiceWorkInfoAdapter.onItemAddressListener onItemAddressClickListener){
        this.mOnItemAddressListener = onItemAddressClickListener;
    }


    public void setOnItemPictureClickListener(onItemPictureListener onItemPictureClickListener){
        this.mOnItemPictureListener = onItemPictureClickListener;
    }

    /**
     * Receives the row position of the tapped address area.
     */
    public interface onItemAddressListener{
        void onAddressClick(int position);
    }

    public interface onItemPictureListener{
        /**
         * Also receives the parent ViewGroup from the getView call that bound the row.
         */
        void onPictureClick(int position, ViewGroup parent);
    }

    /**
     * One method serves every action button, so an implementation has to tell the buttons apart by
     * the view it receives.
     */
    public static interface Callback {
        public void click(View v);
    }

    /**
     * Cached child views of a to-service row, stored as the row's tag so binding skips repeated
     * lookups.
     */
    private static class ToserviceHolder {
        private RelativeLayout rlStartOrder, rlReturnOrder;
        private TextView txClientName;
        private TextView txItemName;
        private TextView txPhone;
        private TextView txServiceTime;
        private TextView txAddress;
        private LinearLayout lyAddress;
    }

    /**
     * Views of a serving row; line is the divider that is shown or hidden together with the cancel
     * button.
     */
    private static class ServingHolder {
        private RelativeLayout rlFinishOrder, rlCancelOrder;
        private View line;
        private TextView txClientName;
        private TextView txItemName;
        private TextView txPhone;
        private TextView txServiceTime;
        private TextView txAddress;
        private LinearLayout lyAddress;
    }

    /**
     * Views of a finished row; bc_picture is the picture button that is shown only for one
     * package.
     */
    private static class FinishedHolder {
        private TextView txClientName;
        private TextView txItemName;
        private TextView txPhone;
        private TextView txServiceTime;
        private TextView txAddress;
        private TextView bc_picture;
        private LinearLayout lyAddress;
    }

    /**
     * Views of an evaluated row; star1 to star5 get a light or gray background according to the
     * level.
     */
    private static class EvaluatedHolder {
        private TextView txClientName;
        private TextView txItemName;
        private TextView txPhone;
        private TextView txServiceTime;
        private TextView txAddress;
        private TextView bc_picture;
        private LinearLayout lyAddress;
        private ImageView star1;
        private ImageView star2;
        private ImageView star3;
        private ImageView star4;
        private ImageView star5;
    }
}
