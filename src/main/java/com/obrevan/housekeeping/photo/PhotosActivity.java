/*
 * Lists device images larger than 10 KB, newest first, in a three-column grid whose first cell
 * opens the camera, and returns the file paths of up to max checked images. onCreate reads max,
 * min and preselected paths from the intent, then runs initView, initData and loadData in that
 * order, because loadData fills the list and adapter that initData creates. The adapter's click
 * handlers, showRightText and onActivityResult all share checkedPhotos. A photo taken with the
 * camera goes to PhotoProcessActivity, and when that returns RESULT_REFRESH the list is reloaded
 * with the checks kept by path.
 */
package com.obrevan.housekeeping.photo;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.lanrefen.healson.base.BaseActivity;
import com.lanrefen.healson.util.CameraUtils;
import com.talbeza.housekeeping.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 选择照片
 */
public class PhotosActivity extends BaseActivity {

    private GridView gridView;

    /**
     * Grid position 0 is always the camera cell and every other position is a photo.
     * COUNT_VIEW_TYPE must equal the number of distinct types so that GridView recycles each kind
     * of cell separately.
     */
    private final static int TYPE_TAKE_PHOTO = 0;
    private final static int TYPE_SHOW_PHOTO = 1;
    private final static int COUNT_VIEW_TYPE = 2;

    private BaseAdapter adapter;
    //拍照时生成的图片uri
    private Uri uri;

    private ImageLoader imageLoader;
    private DisplayImageOptions options;
    /**
     * Prefixed to an absolute path to make the file URI string the image loader expects.
     */
    private static final String HEAD_FILE = "file://";

    /**
     * Holds photos in cursor order; adapter position p maps to index p - 1 because slot 0 is the
     * camera.
     */
    private List<Photo> photos;

    //最多几张
    private int max;
    //最少几张
    private int min;

    //已经勾选的图片
    private List<Photo> checkedPhotos;
    /**
     * Starts as the preselected paths from the intent, and is refilled from checkedPhotos before a
     * reload so loadData can restore the checks.
     */
    private List<String> checkedPaths;

    private static final int REQUEST_TAKE_PHOTO = 100;
    private static final int REQUEST_NEW_PHOTO = 101;

    /**
     * Cell side is a third of the screen width, the image is 2 dp smaller and the check icon is 20
     * dp; e.g. 1080 px at density 3 gives 360, 354 and 60 px.
     */
    private int countWid;
    private int imgWid;
    private int checkWid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photos);
        registerBackBtn();
        setActivityTitle("选择图片");
        // With no extras the caller may pick one photo and is not required to pick any.
        max = getIntent().getIntExtra("max", 1);
        min = getIntent().getIntExtra("min", 0);

        checkedPhotos = new ArrayList<>();

        checkedPaths = getIntent().getStringArrayListExtra("checked_paths");
        if (checkedPaths == null) {
            checkedPaths = new ArrayList<>();
        }

        // Called before loading so the title-bar button shows the no-selection hint straight away.
        showRightText();

        initView();
        initData();
        loadData();
    }

    private void loadData() {
        ContentResolver contentResolver = getContentResolver();

        // Selection passes 10240 as the bound, so only images over 10 KB are listed, sorted by
        // DATE_ADDED with the newest first; the null projection returns all columns.
        Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.SIZE + ">?", new String[]{10 * 1024 + ""}, MediaStore.Images.Media.DATE_ADDED + " DESC");

        while (cursor.moveToNext()) {
            // The DATA column holds the image's absolute file path, which is also the key used to
            // match preselected paths.
            String path = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
            Photo photo = new Photo();
            photo.setPath(path);
            // A photo whose path is preselected is marked and added to checkedPhotos; the break
            // means it is added once even if the path repeats in checkedPaths.
            for (String checkedPath : checkedPaths) {
                if (path.equals(checkedPath)) {
                    photo.setPath(path);
                    photo.setChecked(true);
                    checkedPhotos.add(photo);
                    break;
                }
            }
            photos.add(photo);
        }
        cursor.close();

        // Refreshes the counter now that the restored checks are in checkedPhotos.
        showRightText();

        adapter.notifyDataSetChanged();
    }

    private void initView() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        countWid = dm.widthPixels / 3;
        imgWid = (int) (countWid - dm.density * 2);
        checkWid = (int) (dm.density * 20);

        gridView = findViewById(R.id.gv_photos);
    }

    private void initData() {
        imageLoader = ImageLoader.getInstance();
        // Memory and disk caching are off and bitmaps decode as RGB_565 with integer subsampling,
        // which keeps memory low for a long grid of thumbnails.
        options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.pic_loading) // resource or drawable
                .showImageForEmptyUri(R.drawable.pic_loading) // resource or drawable
                .showImageOnFail(R.drawable.pic_loading) // resource or drawable
                .cacheInMemory(false).cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).displayer(new SimpleBitmapDisplayer()).considerExifParams(true)
                .build();
        photos = new ArrayList<>();
        adapter = new PhotoAdapter();
        gridView.setAdapter(adapter);
    }

    /**
     * Resizes the box's left compound drawable to a wid by wid square; the box must have a left
     * drawable, since cp[0] is used directly.
     */
    private void setCheckCompound(int wid, CheckBox box) {
        Drawable[] cp = box.getCompoundDrawables();
        cp[0].setBounds(0, 0, wid, wid);
        box.setCompoundDrawables(cp[0], cp[1], cp[2], cp[3]);
    }

    @Override
    protected void onActivityResult(int requestCode, final int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // uri is null when the camera could not be started, and then nothing is scanned.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == RESULT_OK && uri != null) {
            //通知媒体库扫描拍摄的照片
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

            Log.e("Test", "uri::" + uri);

            // The new photo opens in PhotoProcessActivity for result, and uri is cleared so a
            // later result cannot reuse it.
            Intent intent = new Intent(this, PhotoProcessActivity.class);
            intent.putExtra("uri_str", uri.toString());
            startActivityForResult(intent, REQUEST_NEW_PHOTO);
            uri = null;
        }

        // RESULT_REFRESH means a new photo was saved; the current checks are turned into paths
        // before the clear, so loadData can restore them on the fresh list.
        if (requestCode == REQUEST_NEW_PHOTO && resultCode == PhotoProcessActivity.RESULT_REFRESH) {
            photos.clear();
            checkedPaths.clear();
            for (Photo checkedPhoto : checkedPhotos) {
                checkedPaths.add(checkedPhoto.getPath());
            }
            checkedPhotos.clear();

            loadData();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        imageLoader.clearMemoryCache();
        imageLoader.stop();
    }

    /**
     * Caches a cell's child views in its tag so that recycled cells skip findViewById.
     */
    private static class ViewHolder {
        private RelativeLayout contentLayout;
        private ImageView photoImage;
        private CheckBox checkBox;
    }

    /**
     * Refuses to open the camera once max photos are checked; CameraUtils returns the output uri,
     * or null when the camera could not start.
     */
    private void startCamera() {
        if (checkedPhotos.size() >= max) {
            showToast("最多选择" + max + "张照片");
            return;
        }
        uri = CameraUtils.startCamera(PhotosActivity.this, REQUEST_TAKE_PHOTO);
        if (uri == null) {
            showToast("调用相机出错，请检查sd卡");
        }
    }

    /**
     * Reports one more item than there are photos because of the camera cell, and getItem returns
     * 0 for that slot.
     */
    private class PhotoAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return photos.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return (position == 0) ? 0 : photos.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            return (position == 0) ? TYPE_TAKE_PHOTO : TYPE_SHOW_PHOTO;
        }

        @Override
        public int getViewTypeCount() {
            return COUNT_VIEW_TYPE;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View view = convertView;
            ViewHolder holder;

            // Cells are inflated and sized only when new; a recycled cell keeps the sizes it was
            // given here.
            if (view == null) {
                view = View.inflate(getApplicationContext(), R.layout.item_photo, null);
                holder = new ViewHolder();

                holder.contentLayout = view.findViewById(R.id.rl_content);

                holder.photoImage = view.findViewById(R.id.iv_photo);
                holder.checkBox = view.findViewById(R.id.cb_check);
                setCheckCompound(checkWid, holder.checkBox);

                LinearLayout.LayoutParams contentParams = new LinearLayout.LayoutParams(countWid, countWid);
                holder.contentLayout.setLayoutParams(contentParams);

                RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(imgWid, imgWid);
                holder.photoImage.setLayoutParams(imgParams);

                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            int viewType = getItemViewType(position);

            // The camera cell still hides the checkbox and sets its own listener, because every
            // bound cell gets all of its state set again.
            if (viewType == TYPE_TAKE_PHOTO) {//拍照
                holder.checkBox.setVisibility(View.GONE);
                holder.photoImage.setImageResource(R.drawable.pic_camera);
                holder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        startCamera();
                    }
                });
            } else {
                final Photo photo = photos.get(position - 1);
                holder.checkBox.setVisibility(View.VISIBLE);
                holder.checkBox.setChecked(photo.isChecked());
                holder.checkBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CheckBox checkBox = (CheckBox) v;
                        // The box has already toggled when onClick runs, so isChecked is the new
                        // state, and going past max switches it back.
                        if (checkBox.isChecked()) {
                            if (checkedPhotos.size() >= max) {
                                checkBox.setChecked(false);
                                showToast("最多选择" + max + "张照片");
                            } else {
                                photo.setChecked(true);
                                checkedPhotos.add(photo);
                                showRightText();
                            }
                        } else {
                            photo.setChecked(false);
                            // The counter is redrawn only when the photo was actually in the list.
                            if (checkedPhotos.remove(photo)) {
                                showRightText();
                            }
                        }
                    }
                });
                // The uri is built per position for the preview, which uses startActivity rather
                // than a result, so closing it never reloads the grid.
                final Uri uri = Uri.fromFile(new File(photos.get(position - 1).getPath()));
                imageLoader.displayImage(HEAD_FILE + photos.get(position - 1).getPath(), holder.photoImage, options);
                holder.photoImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(PhotosActivity.this, PhotoProcessActivity.class);
                        intent.putExtra("uri_str", uri.toString());
                        startActivity(intent);
                    }
                });

            }

            return view;
        }
    }

    /**
     * Rebuilds the title-bar button from the number of checked photos each time the selection
     * changes.
     */
    private void showRightText() {
        int currentCount = checkedPhotos.size();
        // With nothing checked the button only shows a hint, so an empty result cannot be
        // returned; with fewer than min checked it asks for more.
        if (currentCount == 0) {
            setActivityRightText("选择", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showToast("请选择图片");
                }
            });
        } else {
            // With 2 of max 9 checked the label reads "选择(2/9)". The min check runs at click time,
            // and the result carries the paths under "checked_urls" in the order they were
            // checked.
            setActivityRightText("选择(" + currentCount + "/" + max + ")", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkedPhotos.size() < min) {
                        showToast("最少选择" + min + "张照片");
                        return;
                    }
                    Intent intent = new Intent();
                    ArrayList<String> urls = new ArrayList<>();
                    for (Photo photo : checkedPhotos) {
                        urls.add(photo.getPath());
                    }
                    intent.putStringArrayListExtra("checked_urls", urls);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            });
        }
    }
}
