/*
 * Previews a single image whose URI string arrives in the "uri_str" extra, with a confirm button
 * in the title bar that closes the screen. The result code is set before anything else, so the
 * caller receives RESULT_REFRESH whether the screen is closed by confirm or by back.
 */
package com.obrevan.housekeeping.photo;

import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.lanrefen.healson.base.BaseActivity;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class PhotoProcessActivity extends BaseActivity {
    private Uri uri;
    private ImageView imageView;
    public static final int RESULT_REFRESH=10;
    private DisplayImageOptions options;
    private ImageLoader imageLoader;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo_process);
        registerBackBtn();
        setActivityTitle("图片预览");

        // Uri.parse throws on a null string, so the "uri_str" extra must be present.
        uri = Uri.parse(getIntent().getStringExtra("uri_str"));

        setResult(RESULT_REFRESH);
        // initView must run before fillData, because fillData uses the loader and options built
        // there.
        initView();
        fillData();
    }

    private void fillData() {
        imageLoader.displayImage(uri.toString() ,imageView, options);
        setActivityRightText("确定", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void initView() {
        imageLoader = ImageLoader.getInstance();
        // Images are cached in memory only. Unlike the strip adapter, nothing is cached on disk.
        options= new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .showImageForEmptyUri(R.drawable.ic_launcher)
                .showImageOnFail(R.drawable.ic_launcher)
                        .cacheInMemory(true).considerExifParams(true)
                        .build();
        imageView= findViewById(R.id.pv);
    }
}
