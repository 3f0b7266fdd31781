/*
 * Checks the three photo uploaders against the backend: Upload for an order's flat list,
 * UploadSingle for one path, and UploadQH for grouped lists. Each test logs in, writes pictures
 * into the public DCIM folder and starts an uploader whose listener only records its final counts
 * or its error message. It then waits for that callback and checks the counts and how each
 * Attach's id and path were rewritten in place. Upload's output is also checked end to end: the
 * stored file is downloaded from the resource base URL and decoded.
 */
package com.obrevan.housekeeping.photo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;

import com.lanrefen.healson.load.HttpOperation;
import com.talbeza.housekeeping.JobTest;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Order photos compressed and uploaded one after another, as the order screens use Upload. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UploadTest extends JobTest {

    /**
     * Shared gallery folder that every test writes into; unreadable() calls mkdirs on it because
     * it may not exist yet.
     */
    private final File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

    /**
     * Builds the Attach the uploaders take; in these tests id 0 stands for a local file not yet
     * sent, and a positive id for one the server already holds.
     */
    private static Attach attach(int id, String path) {
        Attach attach = new Attach();
        attach.setId(id);
        attach.setPath(path);
        return attach;
    }

    /** Uploads the list the way StartServiceActivity does and returns the counts given to finished(). */
    private static int[] upload(List<Attach> paths) {
        // One-slot array so the anonymous listener can hand back the counts; it stays null until
        // finished() runs, and that is what the wait below polls for.
        int[][] counts = new int[1][];
        new Upload(new Upload.UploadListener() {
            @Override
            public void updateProgress(String progressText) {
            }

            @Override
            public void refreshAll() {
            }

            @Override
            public void finished(int sucNum, int errorNum, int trashNum) {
                // Kept in the order {success, error, trash} so a whole outcome can be compared
                // with assertArrayEquals.
                counts[0] = new int[]{sucNum, errorNum, trashNum};
            }
        }).begin(paths);
        waitUntil(() -> counts[0] != null);
        return counts[0];
    }

    /** A .jpg in the gallery that holds no picture, so compressing it fails. */
    private File unreadable() throws IOException {
        // The name is fixed, so each call overwrites the same file rather than adding another.
        File text = new File(dcim, "note.jpg");
        text.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(text)) {
            out.write("not a picture".getBytes());
        }
        return text;
    }

    private static byte[] served(String path) throws IOException {
        // Appends the uploaded server path to BASE_URL_RES, so the test checks the bytes the
        // server stores rather than the local source file.
        try (InputStream in = new URL(HttpOperation.BASE_URL_RES + path).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    @Test
    public void orderPhotosAreCompressedUploadedAndServedBack() throws IOException {
        login("zhangsan", "123456");
        // At 900 x 700 the source is larger than the 200 KB bound asserted next; at 120 x 90 the
        // small one is far below it.
        File big = PhotosActivityTest.picture(new File(dcim, "big.jpg"), 900, 700);
        File small = PhotosActivityTest.picture(new File(dcim, "small.jpg"), 120, 90);
        assertTrue(big.length() > 200 * 1024);
        List<Attach> paths = Arrays.asList(attach(0, big.getPath()), attach(0, small.getPath()));

        // {2, 0, 0}: both photos count as successes, with no errors and no trash.
        assertArrayEquals(new int[]{2, 0, 0}, upload(paths));
        // The Attach objects in the list are updated in place, and each upload gets its own server
        // id.
        assertNotEquals(paths.get(0).getId(), paths.get(1).getId());
        for (Attach sent : paths) {
            assertTrue(sent.getId() > 0);
            assertTrue(sent.getPath(), sent.getPath().startsWith("/upload/attach/"));
        }
        byte[] first = served(paths.get(0).getPath());
        // The served copy is at most 200 KB, yet the checks below show it kept its full 900 x 700
        // size, so compression cut bytes without cutting dimensions.
        assertTrue(first.length <= 200 * 1024);
        Bitmap picture = BitmapFactory.decodeByteArray(first, 0, first.length);
        assertEquals(900, picture.getWidth());
        assertEquals(700, picture.getHeight());
        byte[] second = served(paths.get(1).getPath());
        assertEquals(120, BitmapFactory.decodeByteArray(second, 0, second.length).getWidth());
    }

    @Test
    public void sentPhotosAreSkippedMissingOnesMarkedAndUnreadableOnesLeftPending() throws IOException {
        login("zhangsan", "123456");
        File text = unreadable();
        File good = PhotosActivityTest.picture(new File(dcim, "good.jpg"), 100, 100);
        // Four cases in order: already sent (id 1 with a server path), a local path with no file,
        // the unreadable file, and a good picture.
        List<Attach> paths = Arrays.asList(attach(1, "/upload/seed/photo1.png"), attach(0, new File(dcim, "gone.jpg").getPath()),
                attach(0, text.getPath()), attach(0, good.getPath()));

        // {2, 1, 1}: the sent and the good photo make the two successes; the missing and the
        // unreadable file account for the one error and the one trash.
        assertArrayEquals(new int[]{2, 1, 1}, upload(paths));
        assertEquals(1, paths.get(0).getId());
        // The missing file is marked TYPE_DELETE, while the unreadable one stays pending as
        // TYPE_LOCAL.
        assertEquals(Attach.TYPE_DELETE, paths.get(1).getId());
        assertEquals(Attach.TYPE_LOCAL, paths.get(2).getId());
        assertTrue(paths.get(3).getId() > 0);

        // the profile's single upload reports the same failure
        String[] error = new String[1];
        // UploadSingle reports failure through onError with a message rather than counts, so the
        // wait keys on that message being set.
        new UploadSingle(new UploadSingle.UploadListener() {
            @Override
            public void onSuccess(AttachBean attach) {
            }

            @Override
            public void onError(String msg) {
                error[0] = msg;
            }
        }, app).begin(text.getPath());
        waitUntil(() -> error[0] != null);
        // The same compression-failure message that Upload's unreadable case triggers.
        assertEquals("压缩图片文件失败", error[0]);
    }

    /** The QH completion's photo groups: a picture that cannot be compressed is left pending and the rest still go. */
    @Test
    public void groupedPhotosGoOnPastOneThatCannotBeCompressed() throws IOException {
        login("zhangsan", "123456");
        File text = unreadable();
        File good = PhotosActivityTest.picture(new File(dcim, "good.jpg"), 100, 100);
        // Two groups of one picture each, with the unreadable one first, so the test shows that a
        // failure in an earlier group does not stop later groups.
        ArrayList<ArrayList<Attach>> groups = new ArrayList<>(Arrays.asList(new ArrayList<>(Arrays.asList(attach(0, text.getPath()))),
                new ArrayList<>(Arrays.asList(attach(0, good.getPath())))));
        int[][] counts = new int[1][];
        new UploadQH(new UploadQH.UploadListener() {
            @Override
            public void updateProgress(String progressText) {
            }

            @Override
            public void refreshAll() {
            }

            @Override
            public void finished(int sucNum, int errorNum, int trashNum) {
                counts[0] = new int[]{sucNum, errorNum, trashNum};
            }
        }).begin(groups);
        waitUntil(() -> counts[0] != null);
        // {1, 1, 0}: the good picture succeeds and the unreadable one is the single error; nothing
        // is trash.
        assertArrayEquals(new int[]{1, 1, 0}, counts[0]);
        assertEquals(Attach.TYPE_LOCAL, groups.get(0).get(0).getId());
        assertTrue(groups.get(1).get(0).getId() > 0);
    }
}
