/*
 * Lists the service items of a category with name, content, unit, price and a count control, and
 * writes count changes straight into the shopping cart table. Rows take their count from the cart
 * list passed in while flag is true, or from each item's own countIncart once a count click sets
 * flag to false. Each count change rewrites or deletes the cart row, posts a sticky EmptyBean on
 * EventBus and redraws the list. The update, add, remove and clear methods change the caller's
 * list in place and then redraw.
 */
package com.talbeza.mobilepos.commodity;

import android.content.ContentValues;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obrevan.housekeeping.app.HousekeepingApplication;
import com.talbeza.housekeeping.R;
import com.talbeza.mobilepos.commodity.bean.DbProjectBean;
import com.talbeza.mobilepos.commodity.bean.EmptyBean;
import com.talbeza.mobilepos.commodity.bean.SaleServiceInfoBean;
import com.talbeza.mobilepos.utils.StringUtil;
import com.talbeza.mobilepos.widget.CountLayout;

import java.text.DecimalFormat;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DetailCommodityListAdapter extends BaseAdapter{
    private List<DbProjectBean> list;//数据集合
    private Context context;//环境
    private List<SaleServiceInfoBean> numForDetail;//购物车中的条目集合
    /**
     * A count click sets it to false; refreshItem and updateBySelf can set it again.
     */
    private Boolean flag = true;//为 true 时从购物车集合同步数量

    /**
     * getView inflates a new row whenever this map holds no view for the position.
     */
    HashMap<Integer,View> lmap=new HashMap<>();
    HousekeepingApplication ia;
    /**
     * 构造方法,通过构造方法将变量传入
     *
     * @param list
     *            数据集合
     * @param context
     *            环境
     */
    public DetailCommodityListAdapter(List<SaleServiceInfoBean> numForDetail,  List<DbProjectBean> list, Context context ) {
        this.list = list;
        this.context = context;
        this.numForDetail = numForDetail;
        ia = HousekeepingApplication.getApplication();
    }

    //条目更新
    public void updateItem( DbProjectBean listForDetailNew, int position){
        // Replaces one item in the caller's list; the position must be within the list.
        list.set(position,listForDetailNew);
        notifyDataSetChanged();
    }
    /**
     * Like updateItem, but also sets the count source used by the getView calls that follow.
     */
    public void updateBySelf( DbProjectBean listForDetailNew, int position, Boolean flag){
        list.set(position,listForDetailNew);
        notifyDataSetChanged();
        this.flag = flag;
    }
    /**
     * Overwrites positions 0 to size-1 in order, so the new list must not be longer than the
     * current one. Extra current items are kept. A null list only triggers a redraw.
     */
    public void updateItem( List<DbProjectBean> listForDetailNew){

        if(listForDetailNew!=null){
            for (int i = 0; i < listForDetailNew.size(); i++) {
                list.set(i,listForDetailNew.get(i));
            }
        }

        notifyDataSetChanged();
    }
    public void addItem( DbProjectBean listForDetailNew ){

        list.add(listForDetailNew);

        notifyDataSetChanged();
    }

    public void addItem( List<DbProjectBean> listForDetailNew ){

        list.addAll(listForDetailNew);
        notifyDataSetChanged();
    }

    public void removeItem(int position ){
        // Out-of-range positions are ignored instead of throwing.
        if(list!=null && position < list.size() && position >=0){
            list.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Redraws with no data change and switches the count source; true makes rows resync their
     * counts from the cart list.
     */
    public void refreshItem( Boolean flag ){
        notifyDataSetChanged();
        this.flag = flag;
    }
    public List<DbProjectBean> getList(){
        return list;
    }

    public void clearAll( ){
        list.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list == null ? null : list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder holder;

        if (lmap.get(position)==null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_list_detailcommodity, parent,
                    false);
            // The holder is built from the inflated row and kept in its tag.
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The tag is set to the item id and read straight back as selectId.
        holder.lineTop.setTag(String.valueOf(list.get(position).getId()));

        String selectId  = (String)holder.lineTop.getTag();

        // With flag true, each row whose id appears in the cart list copies that count into the
        // item and shows the count field and the left button. With flag false, a nonzero
        // countIncart is shown. In either mode, a row with no count leaves those views as they
        // were.
        if(flag){
            if(selectId.equalsIgnoreCase(String.valueOf(list.get(position).getId()))){
                for(int i=0, len = numForDetail.size(); i<len; i++){
                    if(list.get(position).getId() == numForDetail.get(i).getId()){
                        list.get(position).setCountIncart(numForDetail.get(i).getCountIncart());
                        holder.countLayout.getEditText().setText(""+numForDetail.get(i).getCountIncart());
                        holder.countLayout.getEditText().setVisibility(View.VISIBLE);
                        holder.countLayout.getLeftImageView().setVisibility(View.VISIBLE);
                    }
                }

            }
        }else{
            if(list.get(position).getCountIncart()!=0){
                holder.countLayout.getEditText().setText("" + list.get(position).getCountIncart());
                holder.countLayout.getEditText().setVisibility(View.VISIBLE);
                holder.countLayout.getLeftImageView().setVisibility(View.VISIBLE);
            }
        }
        // The top separator is hidden only for the first row.
        if(position==0) holder.lineTop.setVisibility(View.GONE);

        DecimalFormat df = new DecimalFormat("0.00");
        holder.txItemName.setText("" + StringUtil.defIfNull(list.get(position).getItemName(), ""));
        holder.txContent.setText("" + StringUtil.defIfNull(list.get(position).getContent(), ""));
        holder.txUnit.setText(""+StringUtil.defIfNull(list.get(position).getUnit(),""));
        // A price of 8 shows as ¥8.00.
        holder.txPrices.setText("¥"+df.format(list.get(position).getPrice()));
        //实例化对象并用构造函数传入需要传入到接口回调方法的参数
        holder.countLayout.setOnCountClickListener(new MyOnCountClickListener(position));

        return convertView;
    }

    //数量增减  选择项数据库添加
    private final class MyOnCountClickListener implements CountLayout.OnCountClickListener{
        //定义该变量是为了数据库操作 可以改变哪条数据纪录
        private int position;
        /**
         * Each bind gives the row a fresh listener tied to its position, so a click changes the
         * item at that index of list.
         */
        public MyOnCountClickListener(int position) {
            this.position = position;
        }
        @Override
        public void onCountClick(int rcount, boolean isLess) {

            //更新购物车数据库中该条目
            final DbProjectBean dbProjectBean = list.get(position);
            // rcount is taken as the new count, and the whole cart row is rewritten with it.
            dbProjectBean.setCountIncart(rcount);

            ContentValues cv = new ContentValues();
            cv.put("SHOP_CAR_id", dbProjectBean.getId());
            cv.put("SHOP_CAR_orgid", dbProjectBean.getOrgid());
            cv.put("SHOP_CAR_itemtype", dbProjectBean.getItemtype());
            cv.put("SHOP_CAR_itemName", dbProjectBean.getItemName());
            cv.put("SHOP_CAR_islimit", String.valueOf(dbProjectBean.getIsLimit()));
            cv.put("SHOP_CAR_content", dbProjectBean.getContent());
            cv.put("SHOP_CAR_price", String.valueOf(dbProjectBean.getPrice()));
            cv.put("SHOP_CAR_unit", dbProjectBean.getUnit());
            cv.put("SHOP_CAR_status", String.valueOf(dbProjectBean.getStatus()));
            cv.put("SHOP_CAR_countIncart", dbProjectBean.getCountIncart());
            cv.put("SHOP_CAR_select", "true");

            // A count of 0 is first written, then removed just below by deleteShopCarBy using the
            // id as text.
            ia.getDBAdapter().updateShopCarTable(cv);

            //当将购物车的 该条目 数量变为0 时，推出购物车。。。
            if(dbProjectBean.getCountIncart()==0)
            {
                ia.getDBAdapter().deleteShopCarBy(""+dbProjectBean.getId());
            }

            // Posted as sticky, so a subscriber that registers later still receives the latest
            // one.
            EventBus.getDefault().postSticky(new EmptyBean());
            // flag false makes the redraw show the items' own counts instead of the cart list,
            // which this adapter does not reload.
            updateBySelf(dbProjectBean, position, false);

        }
    }

    private static class ViewHolder {
        private TextView txItemName;
        private TextView txContent;
        private TextView txPrices;

        private CountLayout countLayout;
        private TextView txUnit;
        private View lineTop;

        public ViewHolder(View convertView){
            txItemName = convertView.findViewById(R.id.text_detailcommodity_itemName);
            txContent = convertView.findViewById(R.id.text_detailcommodity_content);
            txPrices = convertView.findViewById(R.id.text_detailcommodity_price);
            countLayout = convertView.findViewById(R.id.cl_detailcommodity_price);
            txUnit = convertView.findViewById(R.id.text_detailcommodity_unit);
            lineTop = convertView.findViewById(R.id.line_commodity_top);

        }
    }
}
