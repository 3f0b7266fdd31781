/*
 * Adapts a list of Attach photos to a horizontal strip. In show mode, each cell is one photo. In
 * edit mode, position 0 is an "add photo" tile and every photo is shifted one place right.
 * getItemViewType, getCount, getItem and getView all apply the same shift, so they stay consistent
 * with each other. Photos with a positive id load from the server resource URL and show a cloud
 * hint. All others load as local files.
 */
package com.obrevan.housekeeping.photo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lanrefen.healson.load.HttpOperation;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class HPhotoImgAdapter extends BaseAdapter {

    private boolean isShow;
    private List<Attach> paths;
    private final static int VIEW_TYPE_ADD = 1;
    private final static int VIEW_TYPE_SHOW = 0;
    /**
     * These are view-type counts, not types: edit mode uses two layouts (add tile and photo), show
     * mode uses one.
     */
    private final static int COUNT_VIEW_TYPE_ADD = 2;
    private final static int COUNT_VIEW_TYPE_SHOW = 1;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private static final String FILE_HEAD="file://";


    public HPhotoImgAdapter(boolean isShow, List<Attach> paths) {
        this.isShow = isShow;
        this.paths = paths;

        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .build();
    }

    @Override
    public int getItemViewType(int position) {
        if (!isShow && position == 0) {
            return VIEW_TYPE_ADD;
        }
        return VIEW_TYPE_SHOW;
    }


    @Override
    public int getViewTypeCount() {

        return isShow ? COUNT_VIEW_TYPE_SHOW : COUNT_VIEW_TYPE_ADD;
    }

    @Override
    public int getCount() {
        // The add tile adds one cell in edit mode: three photos give four cells, and an empty list
        // still gives one.
        return isShow ? paths.size() : paths.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // For the add tile this returns the boxed integer 0 rather than an Attach.
        return isShow ? paths.get(position) : (position == 0 ? 0 : paths.get(position - 1));
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_mdcrecd_img, parent, false);
            holder = new ViewHolder();
            holder.picImage = convertView.findViewById(R.id.iv_pic);
            holder.hintImage = convertView.findViewById(R.id.iv_hint_cloud);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        if (getItemViewType(position) == VIEW_TYPE_ADD) {
            holder.picImage.setImageResource(R.drawable.icon_pic_add);
            holder.hintImage.setVisibility(View.GONE);
        } else {
            final Attach entity = isShow ? paths.get(position) : paths.get(position - 1);
            if (entity.getId()>0) {
                imageLoader.displayImage(HttpOperation.BASE_URL_RES+entity.getPath() ,holder.picImage, options);
                holder.hintImage.setVisibility(View.VISIBLE);
            } else {
                imageLoader.displayImage(FILE_HEAD+entity.getPath() ,holder.picImage, options);
                holder.hintImage.setVisibility(View.GONE);
            }
        }

        return convertView;
    }


    private static class ViewHolder {
        private ImageView picImage;
        private ImageView hintImage;
    }
}
