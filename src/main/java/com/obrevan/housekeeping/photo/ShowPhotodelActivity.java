/*
 * Shows one server image, chosen from the "photo_attach" list by the "position" extra and prefixed
 * with BASE_URL_RES, in a zoomable PhotoView; it offers no paging and no deletion.
 */
package com.obrevan.housekeeping.photo;

import android.os.Bundle;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.load.HttpOperation;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import photoview.PhotoView;

/**
 * 显示单张图片
 */
public class ShowPhotodelActivity extends BaseActivity {

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    private List<String> pPath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_photodel);
        setActivityTitle("图片");
        registerBackBtn();
        int position = getIntent().getIntExtra("position", 0);
        pPath = getIntent().getStringArrayListExtra("photo_attach");
        imageLoader = ImageLoader.getInstance();
        options = new DisplayImageOptions.Builder().showImageForEmptyUri(R.drawable.ic_launcher).showImageOnFail(R.drawable.ic_launcher).cacheInMemory(true).considerExifParams(true).build();

        PhotoView photoView;
        photoView = findViewById(R.id.photoview_show);
        // The image is cached in memory, and ic_launcher is shown when the URI is empty or loading
        // fails.
        imageLoader.displayImage(HttpOperation.BASE_URL_RES + pPath.get(position), photoView, options);
    }
}
