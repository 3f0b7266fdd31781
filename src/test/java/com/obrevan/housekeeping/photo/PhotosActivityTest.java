/*
 * Tests the photo picker and the screens around it against a fake media store and the test server.
 * A SQLite-backed provider registered under the MediaStore authority serves image rows. A
 * broadcast receiver takes the media scanner's place and stores any file it is asked to scan.
 * Before each test three JPEGs are written to DCIM with increasing date_added, so the picker lists
 * the newest first after its camera cell and leaves out the tiny icon. The tests cover the
 * picker's limits, its camera path, the profile upload, adding and deleting order photos, and
 * viewing a server photo.
 */
package com.obrevan.housekeeping.photo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.lanrefen.healson.load.HttpOperation;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.main.ProviderstaffInfoActivity;
import com.obrevan.housekeeping.serviceorder.MyorderFinishServerActivity;
import com.obrevan.housekeeping.serviceorder.MyorderServeringActivity;
import com.obrevan.housekeeping.serviceorder.bean.JzServiceWorkInfoListBean;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

/** Picking photos from the device or the camera, viewing and deleting them. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotosActivityTest extends JobTest {

    /** The device's media store as the host holds it: one row per image file. */
    public static class HostMedia extends ContentProvider {
        /**
         * A null path gives an in-memory database owned by this provider object, so each
         * registration starts with an empty table.
         */
        private final SQLiteDatabase db = SQLiteDatabase.create(null);

        @Override
        public boolean onCreate() {
            // Only the columns the tests write are created: row id, file path, size and date
            // added.
            db.execSQL("create table images (_id integer primary key, _data text, _size integer, date_added integer)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The uri is ignored; every query reads the one images table with the caller's
            // projection, selection and order, so the caller's filtering and sorting run as real
            // SQL.
            return db.query("images", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Returns the given uri with the new row id appended.
            return ContentUris.withAppendedId(uri, db.insert("images", null, values));
        }

        /**
         * The remaining operations do nothing and report no rows changed.
         */
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    /**
     * The public DCIM directory under Robolectric's external storage, where the seed images are
     * written.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
    private File a;
    private File b;

    @Before
    public void deviceImages() throws IOException {
        // Registering under MediaStore.AUTHORITY makes the app's content resolver queries for
        // images reach this provider.
        Robolectric.setupContentProvider(HostMedia.class, MediaStore.AUTHORITY);
        // the media scanner adds a file it is asked to scan
        IntentFilter scan = new IntentFilter(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        // Only file: uris match, since the receiver reads a plain path from the intent data.
        scan.addDataScheme("file");
        app.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A scanned file gets date_added 3000, newer than every seed image, so a camera
                // shot is listed first after the camera cell.
                store(new File(intent.getData().getPath()), 3000);
            }
        }, scan, Context.RECEIVER_EXPORTED);
        // Dates 1000, 2000 and 2500 fix the listing order; a and b are kept for path assertions.
        a = store(picture(new File(dcim, "a.jpg"), 300, 200), 1000);
        b = store(picture(new File(dcim, "b.jpg"), 200, 300), 2000);
        store(picture(new File(dcim, "icon.jpg"), 8, 8), 2500);
    }

    /** Writes a JPEG of random pixels (larger than 10 KB unless tiny). */
    public static File picture(File file, int w, int h) throws IOException {
        // Random opaque pixels compress poorly and keep the JPEG large; the seed comes from the
        // size, so each size gives the same file on every run.
        int[] pixels = new int[w * h];
        Random random = new Random(w * 31 + h);
        for (int i = 0; i < pixels.length; i++) {
            pixels[i] = 0xff000000 | random.nextInt();
        }
        // Creates DCIM or the camera's target folder when it does not exist yet.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    private File store(File file, long dateAdded) {
        ContentValues row = new ContentValues();
        row.put(MediaStore.MediaColumns.DATA, file.getPath());
        // The size column holds the file's real length, so a size filter can drop the 8x8 icon.
        row.put(MediaStore.MediaColumns.SIZE, file.length());
        row.put(MediaStore.MediaColumns.DATE_ADDED, dateAdded);
        app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
        return file;
    }

    /** Binds grid cell position the way the grid does. */
    private static View cell(GridView grid, int position) {
        // A new view is bound on each call; its click handlers act on the adapter's shared data.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static String title(Activity activity) {
        return ((TextView) activity.findViewById(R.id.tv_title_right)).getText().toString();
    }

    /** Position (headers included) of the order with this id in the order list of the main screen. */
    public static int order(ListView list, int id) {
        // Polls because the order list fills from the network, then looks the position up again
        // for the caller.
        waitUntil(() -> position(list, id) >= 0);
        return position(list, id);
    }

    private static int position(ListView list, int id) {
        Adapter adapter = list.getAdapter();
        // A null adapter counts as not found, so the poll keeps waiting until the list has one.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only bean items match; header rows hold other item types and are skipped, which is
            // why the position counts headers.
            if (item instanceof JzServiceWorkInfoListBean && ((JzServiceWorkInfoListBean) item).getId() == id) {
                return i;
            }
        }
        return -1;
    }

    private <T extends Activity> T openOrder(MainActivity main, int id, Class<T> screen) {
        ListView list = main.findViewById(R.id.mlv_server_myorder);
        int position = order(list, id);
        // Clicks the row through the list with a freshly bound view and the header-inclusive
        // position, then opens the screen the click started.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        return open(screen, nextStarted(screen));
    }

    private static Bitmap shown(ImageView view) {
        // Null unless the drawable is a BitmapDrawable, so polls wait until an image is set.
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /** A caller that asks for at least two photos gets no result while only one is checked. */
    @Test
    public void pickerHoldsToTheCallersMinimum() {
        // The caller allows up to 3 photos and needs at least 2.
        PhotosActivity photos = open(PhotosActivity.class, new Intent(app, PhotosActivity.class).putExtra("max", 3).putExtra("min", 2));
        GridView grid = photos.findViewById(R.id.gv_photos);
        cell(grid, 1).findViewById(R.id.cb_check).performClick();
        photos.findViewById(R.id.ll_title_right_text).performClick();
        assertFalse(photos.isFinishing());
        assertEquals("最少选择2张照片", ShadowToast.getTextOfLatestToast());
        cell(grid, 2).findViewById(R.id.cb_check).performClick();
        photos.findViewById(R.id.ll_title_right_text).performClick();
        // The result lists paths in the order the cells were checked: b from cell 1, then a from
        // cell 2.
        assertEquals(Arrays.asList(b.getPath(), a.getPath()), shadowOf(photos).getResultIntent().getStringArrayListExtra("checked_urls"));
    }

    /** The titled photo strip comes back in its mode when the system recreates its screen (a rotation). */
    @Test
    public void photoStripIsRecreatedWithItsTitleAndMode() {
        // A bare FragmentActivity hosts the fragment, so the check involves only PhotoCheckFrg.
        ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        host.get().getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, new PhotoCheckFrg("服务照片", 2, true)).commitNow();
        // recreate() rebuilds the activity and its fragment from saved state, which must restore
        // the title and the mode passed to the constructor.
        host.recreate();
        assertEquals("服务照片", text(host.get(), R.id.tv_name));
        assertEquals(0, ((AdapterView<?>) host.get().findViewById(R.id.hlv_record)).getAdapter().getCount()); // show mode: no add cell
    }

    @Test
    public void profilePhotoIsPickedFromTheDeviceOrTheCameraAndUploaded() throws Exception {
        MainActivity main = login("zhangsan", "123456");
        ((RadioButton) main.findViewById(R.id.btn_setting)).performClick();
        waitUntil(() -> main.findViewById(R.id.rl_nurse_info) != null);
        main.findViewById(R.id.rl_nurse_info).performClick();
        ProviderstaffInfoActivity profile = open(ProviderstaffInfoActivity.class, nextStarted(ProviderstaffInfoActivity.class));
        profile.findViewById(R.id.rl_head).performClick();
        Intent pick = nextStarted(PhotosActivity.class);
        PhotosActivity photos = open(PhotosActivity.class, pick);
        GridView grid = photos.findViewById(R.id.gv_photos);
        assertEquals(3, grid.getAdapter().getCount()); // camera, b, a: the 8x8 icon is under 10 KB

        // The profile allows one photo; once b is checked, checking a is refused, its box stays
        // unchecked and a toast reports the maximum.
        cell(grid, 1).findViewById(R.id.cb_check).performClick();
        assertEquals("选择(1/1)", title(photos));
        CheckBox over = cell(grid, 2).findViewById(R.id.cb_check);
        over.performClick();
        assertFalse(over.isChecked());
        assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());

        // Tapping a photo's image opens a preview, which must show a at its full 300-pixel width.
        cell(grid, 2).findViewById(R.id.iv_photo).performClick();
        PhotoProcessActivity preview = open(PhotoProcessActivity.class, nextStarted(PhotoProcessActivity.class));
        waitUntil(() -> shown(preview.findViewById(R.id.pv)) != null && shown(preview.findViewById(R.id.pv)).getWidth() == 300);

        ShadowToast.reset();
        // While the limit is reached, the camera cell is refused with the same toast.
        cell(grid, 0).findViewById(R.id.iv_photo).performClick();
        assertEquals("最多选择1张照片", ShadowToast.getTextOfLatestToast());
        // Unchecking frees the slot and the title drops its count.
        cell(grid, 1).findViewById(R.id.cb_check).performClick();
        assertEquals("选择", title(photos));
        cell(grid, 0).findViewById(R.id.iv_photo).performClick();
        // The test writes a 240x320 JPEG to the path given in EXTRA_OUTPUT before returning
        // RESULT_OK.
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File shot = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        picture(shot, 240, 320);
        // No data intent is returned, so the picker must rely on the path it put in EXTRA_OUTPUT.
        shadowOf(photos).receiveResult(camera, Activity.RESULT_OK, null);
        Intent process = nextStarted(PhotoProcessActivity.class);
        PhotoProcessActivity confirm = open(PhotoProcessActivity.class, process);
        confirm.findViewById(R.id.ll_title_right_text).performClick();
        assertTrue(confirm.isFinishing());
        // The confirmation's result code goes back to the picker, which adds the shot as a fourth
        // cell at position 1, after the camera cell.
        shadowOf(photos).receiveResult(process, shadowOf(confirm).getResultCode(), null);
        assertEquals(4, grid.getAdapter().getCount());

        cell(grid, 1).findViewById(R.id.cb_check).performClick();
        photos.findViewById(R.id.ll_title_right_text).performClick();
        Intent result = shadowOf(photos).getResultIntent();
        assertEquals(Arrays.asList(shot.getPath()), result.getStringArrayListExtra("checked_urls"));

        // Hands the picker's result to the profile as the system would, then saves.
        shadowOf(profile).receiveResult(pick, shadowOf(photos).getResultCode(), result);
        profile.findViewById(R.id.ll_title_right_text).performClick();
        waitUntil(() -> "修改数据成功".equals(ShadowToast.getTextOfLatestToast()));
        String staff = new HttpOperation().getDatabyNet("GET", HttpOperation.BASE_URL + "/housekeeping/staff/detail?uid=101", null);
        // Extracts the headPhotoURL value from the raw JSON; if it is absent, the whole response
        // remains and becomes the failure message.
        String head = staff.replaceAll("(?s).*\"headPhotoURL\":\"([^\"]*)\".*", "$1");
        assertTrue(head, head.startsWith("/upload/attach/"));
        // Downloads the uploaded file from the resource base and checks that it keeps the shot's
        // 240x320 size.
        try (InputStream in = new URL(HttpOperation.BASE_URL_RES + head).openStream()) {
            Bitmap served = BitmapFactory.decodeStream(in);
            assertEquals(240, served.getWidth());
            assertEquals(320, served.getHeight());
        }
    }

    @Test
    public void orderPhotoIsViewedAndDeletedFromTheList() {
        MainActivity main = login("zhangsan", "123456");
        MyorderServeringActivity order = openOrder(main, 3, MyorderServeringActivity.class);
        AdapterView<?> strip = order.findViewById(R.id.hrv_h);
        // The strip's first cell opens the picker, allowing up to 10 photos.
        strip.getAdapter().getView(0, null, strip).findViewById(R.id.rl_content_ord).performClick();
        Intent pick = nextStarted(PhotosActivity.class);
        assertEquals(10, pick.getIntExtra("max", 0));
        PhotosActivity photos = open(PhotosActivity.class, pick);
        GridView grid = photos.findViewById(R.id.gv_photos);
        // Checks a, then b; the title counts 2 of 10.
        cell(grid, 2).findViewById(R.id.cb_check).performClick();
        cell(grid, 1).findViewById(R.id.cb_check).performClick();
        assertEquals("选择(2/10)", title(photos));
        photos.findViewById(R.id.ll_title_right_text).performClick();
        shadowOf(order).receiveResult(pick, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        // Three cells: the one tapped to add photos, then a and b in the order they were checked.
        assertEquals(3, strip.getAdapter().getCount());

        strip.getAdapter().getView(2, null, strip).findViewById(R.id.rl_content_ord).performClick();
        Intent view = nextStarted(ShowPhotoActivity.class);
        ShowPhotoActivity pager = open(ShowPhotoActivity.class, view);
        assertEquals(2, ((ViewPager) pager.findViewById(R.id.vp)).getAdapter().getCount());
        // The pager holds the two photos and opens on the tapped one, b at index 1.
        assertEquals(1, ((ViewPager) pager.findViewById(R.id.vp)).getCurrentItem());
        // Deleting asks for confirmation; the positive button confirms it and finishes the pager.
        pager.findViewById(R.id.ll_title_right_text).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitUntil(pager::isFinishing);
        // The result lists the deleted attachments under "del_attachs", here only b.
        ArrayList<Attach> deleted = shadowOf(pager).getResultIntent().getParcelableArrayListExtra("del_attachs");
        assertEquals(1, deleted.size());
        assertEquals(b.getPath(), deleted.get(0).getPath());

        // Passing the pager's result back removes b from the strip, leaving the add cell and a.
        shadowOf(order).receiveResult(view, shadowOf(pager).getResultCode(), shadowOf(pager).getResultIntent());
        assertEquals(2, strip.getAdapter().getCount());
        strip.getAdapter().getView(1, null, strip).findViewById(R.id.rl_content_ord).performClick();
        // The remaining photos are read from the "photo_attachs" extra of the next pager's intent.
        ArrayList<Attach> left = nextStarted(ShowPhotoActivity.class).getParcelableArrayListExtra("photo_attachs");
        assertEquals(1, left.size());
        assertEquals(a.getPath(), left.get(0).getPath());
    }

    @Test
    public void serverPhotoOfAFinishedOrderIsShownWithoutDelete() {
        MainActivity main = login("zhangsan", "123456");
        main.findViewById(R.id.rl_all_order).performClick();
        MyorderFinishServerActivity order = openOrder(main, 4, MyorderFinishServerActivity.class);
        AdapterView<?> strip = order.findViewById(R.id.hrv_h);
        // The server photos load asynchronously, so the test waits for both cells.
        waitUntil(() -> strip.getAdapter().getCount() == 2);
        strip.getAdapter().getView(1, null, strip).findViewById(R.id.rl_content_ord).performClick();
        ShowPhotodelActivity photo = open(ShowPhotodelActivity.class, nextStarted(ShowPhotodelActivity.class));
        ImageView view = photo.findViewById(R.id.photoview_show);
        // Polls until the viewer shows the 64-pixel-wide server image before sampling its centre.
        waitUntil(() -> shown(view) != null && shown(view).getWidth() == 64);
        assertEquals(0xfff5a623, shown(view).getPixel(32, 32)); // seed photo2.png
        // This viewer has no title action at all, so it offers no delete.
        assertNull(photo.findViewById(R.id.ll_title_right_text));
    }
}
