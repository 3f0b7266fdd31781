/*
 * Pages through photos in zoomable PhotoView pages, starting at the "position" extra. When the
 * "photo_attachs" list is non-empty, pages load local files from its Attach paths; otherwise they
 * load server paths from "photo_attach", prefixed with BASE_URL_RES. Deleting moves the current
 * Attach into delPaths. The back button, the back key and a confirmed delete all call delPhotos,
 * so the caller gets RESULT_OK with "del_attachs".
 */
package com.obrevan.housekeeping.photo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import photoview.PhotoView;

/**
 * 显示图片列表
 */
public class ShowPhotoActivity extends BaseActivity {

    private ViewPager pager;
    private PagerAdapter adapter;
    private ImageLoader imageLoader;
    private DisplayImageOptions options;

    private List<String> pPath;
    private List<Attach> photoPath;

    /**
     * A value of "del" marks photos already stored on the server and blocks deletion in
     * showDelDialog.
     */
    private String tag;
    /**
     * Collects the removed attachments; sent back under "del_attachs".
     */
    private ArrayList<Attach> delPaths;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detection_record_show_photo);
        registerBackBtn(new OnBackListener() {
            @Override
            public void onBack() {
                delPhotos();
            }
        });
        setActivityTitle("图片");
        delPaths = new ArrayList<>();
        photoPath = getIntent().getParcelableArrayListExtra("photo_attachs");
        pPath = getIntent().getStringArrayListExtra("photo_attach");
        tag = getIntent().getStringExtra("tag");
        int position = getIntent().getIntExtra("position", 0);
        pager = findViewById(R.id.vp);
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).considerExifParams(true).build();
        adapter = new PhotoAdapter();
        pager.setAdapter(adapter);
        pager.setCurrentItem(position);

        setActivityRightText("删除", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDelDialog();

            }
        });
    }

    private class PhotoAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            // The local attachment list takes priority whenever it has entries.
            if (photoPath.size() != 0) {
                return photoPath.size();
            } else {
                return pPath.size();
            }
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            PhotoView photoView = new PhotoView(ShowPhotoActivity.this);
            photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // The local file is used when the position lies within photoPath and has an entry;
            // otherwise the server path at the same index is loaded.
            if (position < photoPath.size() && photoPath.get(position) != null && !photoPath.get(position).equals("")) {
                imageLoader.displayImage("file://" + photoPath.get(position).getPath(), photoView, options);
            } else {
                imageLoader.displayImage(HttpOperation.BASE_URL_RES + pPath.get(position), photoView, options);
            }
            container.addView(photoView);
            // Lets the ViewPager take the swipe once a zoomed image reaches its edge, so paging
            // still works while zoomed.
            photoView.setAllowParentInterceptOnEdge(true);
            return photoView;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is the PhotoView itself, as returned by instantiateItem.
            return view == object;
        }

    }

    private void showDelDialog() {
        int currentItem = pager.getCurrentItem();
        if ("del".equals(tag)) {
            showToast("该照片已保存至云端，无法删除");
        } else {
            //弹出删除对话框
            AlertDialog.Builder builder = new AlertDialog.Builder(ShowPhotoActivity.this);
            builder.setTitle("删除");
            builder.setMessage("是否删除该张图片");
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The page is read again at confirm time, so the photo on screen when OK is
                    // pressed is the one removed.
                    int currentItem = pager.getCurrentItem();
                    delPaths.add(photoPath.get(currentItem));
                    photoPath.remove(currentItem);
                    dialog.dismiss();
                    // The result is set before finish, so the caller receives the deletion.
                    delPhotos();
                    finish();
                }
            });
            builder.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Sets the result before super finishes the activity, so the deletions are delivered.
        delPhotos();
        super.onBackPressed();
    }

    /**
     * Each call overwrites the result with the current delPaths, so repeated calls are harmless.
     */
    private void delPhotos() {
        Intent intent = new Intent();
        intent.putParcelableArrayListExtra("del_attachs", delPaths);
        setResult(RESULT_OK, intent);
    }
}
