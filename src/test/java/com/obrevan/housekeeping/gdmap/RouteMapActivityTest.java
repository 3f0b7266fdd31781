/*
 * Checks RouteMapActivity, which opens when an order's address is tapped in the main screen's
 * order list. routeOf logs in, finds the order's row by id, taps its address and returns the
 * intent that the tap started; each test then opens the activity with that intent. One test feeds
 * a location fix and checks the toast, the camera and that a red route line is drawn. The other
 * checks that an order without coordinates ends in a numeric geocoding result code.
 */
package com.obrevan.housekeeping.gdmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ListView;

import com.amap.api.location.AMapLocation;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.CameraPosition;
import com.obrevan.housekeeping.main.MainActivity;
import com.obrevan.housekeeping.photo.PhotosActivityTest;
import com.talbeza.housekeeping.JobTest;
import com.talbeza.housekeeping.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** Job 4: the route from the staff's position to an order's address. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class RouteMapActivityTest extends JobTest {

    /** Taps the address of the order with this id in the order list of the main screen. */
    private Intent routeOf(int orderId) {
        MainActivity main = login("zhangsan", "123456");
        ListView list = main.findViewById(R.id.mlv_server_myorder);
        // PhotosActivityTest.order maps the order id to its adapter position, so the test does not
        // depend on row order.
        int position = PhotosActivityTest.order(list, orderId);
        list.getAdapter().getView(position, null, list).findViewById(R.id.ly_order_address).performClick();
        return nextStarted(RouteMapActivity.class);
    }

    /**
     * Counts fully opaque pure-red pixels in a drawing of the map: zero before any route, more
     * once the line is drawn. The map must already have a non-zero size, or createBitmap throws.
     */
    private static int redPixels(MapView map) {
        Bitmap shot = Bitmap.createBitmap(map.getWidth(), map.getHeight(), Bitmap.Config.ARGB_8888);
        map.draw(new Canvas(shot));
        int red = 0;
        for (int x = 0; x < shot.getWidth(); x++) {
            for (int y = 0; y < shot.getHeight(); y++) {
                red += shot.getPixel(x, y) == 0xffff0000 ? 1 : 0;
            }
        }
        return red;
    }

    @Test
    public void servicedOrderRouteFramesBothPointsAndDrawsTheLine() {
        Intent route = routeOf(3);
        // Order 3 is a serviced order, and its intent carries the state and the order's
        // coordinates as extras.
        assertEquals(1, route.getIntExtra("orderState", 0));
        assertEquals(39.94629, route.getDoubleExtra("startLatitude", 0), 1e-6);
        RouteMapActivity map = open(RouteMapActivity.class, route);
        assertEquals(0, redPixels(map.mMapView));

        // the location client's first fix, as the AMap SDK delivers it
        AMapLocation fix = new AMapLocation("gps");
        fix.setLatitude(39.90);
        fix.setLongitude(116.30);
        fix.setCountry("中国");
        fix.setProvince("北京市");
        fix.setCity("北京市");
        fix.setDistrict("西城区");
        fix.setStreet("西直门外大街");
        fix.setNumber("1号");
        // The fix is handed straight to the activity's location listener.
        map.onLocationChanged(fix);
        // Advancing the looper clock by two seconds runs the delayed toast and camera work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The address parts are joined in the order country, province, city, district, street,
        // number, with no separators.
        assertEquals("中国北京市北京市西城区西直门外大街1号", ShadowToast.getTextOfLatestToast());
        // zoomed from the default 10 to take in both points, then centred on the staff
        CameraPosition camera = map.mMapView.getMap().getCameraPosition();
        // A 0.5 tolerance allows for rounding in the zoom that frames both points.
        assertEquals(11.65, camera.zoom, 0.5);
        assertEquals(39.90, camera.target.latitude, 1e-4);
        assertEquals(116.30, camera.target.longitude, 1e-4);
        assertTrue(redPixels(map.mMapView) > 0);
    }

    @Test
    public void addressWithoutCoordinatesIsGeocodedAndItsFailureShown() {
        Intent route = routeOf(1);
        // Order 1's intent has no orderState extra, which takes the activity down the geocoding
        // path.
        assertFalse(route.hasExtra("orderState"));
        // The toast history is reset so the wait below matches only a toast from this screen.
        ShadowToast.reset();
        open(RouteMapActivity.class, route);
        // AMap's server cannot be reached: its result code is shown
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().matches("\\d+"));
        assertFalse("1000".equals(ShadowToast.getTextOfLatestToast()));
    }
}
