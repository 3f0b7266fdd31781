/*
 * Shows a map with a red straight line from the device's current position to a target point taken
 * from the intent. For orderState 1 onCreate uses the start coordinates, and for 2 the finish
 * coordinates, provided both values are nonzero. Otherwise it geocodes the address string
 * asynchronously, and onGeocodeSearched fills in the target. Either path then calls location(),
 * which starts repeated location updates. On the first successful fix, onLocationChanged fits the
 * camera to both points, passes the fix to the map's location layer, shows the address as a toast
 * and draws the line. onDestroy stops the location client and releases the map view.
 */
package com.obrevan.housekeeping.gdmap;

import android.graphics.Color;
import android.os.Bundle;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.PolylineOptions;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.geocoder.GeocodeAddress;
import com.amap.api.services.geocoder.GeocodeQuery;
import com.amap.api.services.geocoder.GeocodeResult;
import com.amap.api.services.geocoder.GeocodeSearch;
import com.amap.api.services.geocoder.RegeocodeResult;
import com.lanrefen.healson.base.BaseActivity;
import com.talbeza.housekeeping.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class RouteMapActivity extends BaseActivity implements LocationSource,
        AMapLocationListener, GeocodeSearch.OnGeocodeSearchListener {
    MapView mMapView = null;
    private AMap aMap;

    //声明AMapLocationClient类对象
    private AMapLocationClient mLocationClient = null;
    //声明mLocationOption对象
    private AMapLocationClientOption mLocationOption = null;
    /**
     * Set by activate once the map's location layer is enabled, and cleared by deactivate.
     * onLocationChanged passes the first fix to it so the map shows the current position.
     */
    private LocationSource.OnLocationChangedListener mListener = null;
    private GeocodeSearch geocoderSearch;
    /**
     * Starts true and is set false after the first fix has been drawn, so later fixes, which
     * arrive every 2000 ms, change nothing on the map.
     */
    private boolean isFirstLoc = true;     //判断定位次数是一次还是多次
    private String Address;
    private double startLongitude; //起始位置经度
    private double startLatitude;    //起始位置纬度
    private double finishLongitude; //结束位置经度
    private double finishLatitude;    //结束位置纬度
    /**
     * A value of 1 selects the start coordinates, and 2 selects the finish coordinates. Any other
     * value, including the default 0 when the extra is missing, goes straight to geocoding the
     * address.
     */
    private int orderState;      //订单状态

    /**
     * The target point. It is written either in onCreate or in onGeocodeSearched before location()
     * is called, so it is already set when onLocationChanged reads it.
     */
    public double toAddLongitude; //目标位置经度
    public double toAddLatitude;    //目标位置纬度

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_routemap);
        setActivityTitle("路线");
        registerBackBtn();
        //获取地图控件引用
        mMapView = findViewById(R.id.map);
        //在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，创建地图
        mMapView.onCreate(savedInstanceState);

        //初始化地图
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        UiSettings mUiSettings = aMap.getUiSettings();
        // Registering this activity as the location source, before the location layer is turned
        // on, is what makes the map call activate and deactivate on it.
        aMap.setLocationSource(this);// 设置定位监听
        mUiSettings.setMyLocationButtonEnabled(true); // 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false

        // Missing extras default to 0, and the checks below treat a coordinate of 0 as "not
        // given".
        Address = getIntent().getStringExtra("address");
        startLongitude = getIntent().getDoubleExtra("startLongitude", 0);
        startLatitude = getIntent().getDoubleExtra("startLatitude", 0);
        finishLongitude = getIntent().getDoubleExtra("finishLongitude", 0);
        finishLatitude = getIntent().getDoubleExtra("finishLatitude", 0);
        orderState = getIntent().getIntExtra("orderState", 0);
        if (orderState == 1) {
            // Both values must be nonzero. For example, startLatitude 30.5 with startLongitude 0
            // falls through to geocoding Address instead.
            if (startLongitude != 0 && startLatitude != 0) {
                this.toAddLatitude = startLatitude;
                this.toAddLongitude = startLongitude;
                location();
            } else {
                geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(this);
                GeocodeQuery query = new GeocodeQuery(Address, "");
                geocoderSearch.getFromLocationNameAsyn(query);// 设置异步解析接口
            }
        } else if (orderState == 2) {
            if (finishLatitude != 0 && finishLongitude != 0) {
                this.toAddLatitude = finishLatitude;
                this.toAddLongitude = finishLongitude;
                location();
            } else {
                geocoderSearch = new GeocodeSearch(this);
                geocoderSearch.setOnGeocodeSearchListener(this);
                GeocodeQuery query = new GeocodeQuery(Address, "");
                geocoderSearch.getFromLocationNameAsyn(query);// 设置异步解析接口
            }
        } else {
            // Every orderState other than 1 or 2 always resolves the target from the address text.
            geocoderSearch = new GeocodeSearch(this);
            geocoderSearch.setOnGeocodeSearchListener(this);
            GeocodeQuery query = new GeocodeQuery(Address, "");
            geocoderSearch.getFromLocationNameAsyn(query);// 设置异步解析接口
        }

    }

    /**
     * 地址或经纬度转坐标
     *
     * @param result 地址或经纬度
     * @param rCode  返回码
     */
    @Override
    public void onGeocodeSearched(GeocodeResult result, int rCode) {
        // Only the first geocoding match is used. On an error code, the code itself is shown as a
        // toast; on an empty result, a toast is shown. In both cases location() is never called,
        // so no line is drawn.
        if (rCode == AMapException.CODE_AMAP_SUCCESS) {
            if (result != null && result.getGeocodeAddressList() != null
                    && result.getGeocodeAddressList().size() > 0) {
                GeocodeAddress address = result.getGeocodeAddressList().get(0);
                toAddLatitude = address.getLatLonPoint().getLatitude();
                toAddLongitude = address.getLatLonPoint().getLongitude();
                location();
            } else {
                showToast("暂无查到该地点");
            }
        } else {
            showToast(String.valueOf(rCode));
        }
    }

    /**
     * Builds a new location client that requests high-accuracy fixes with addresses every 2000 ms,
     * without stopping after one fix. The updates keep coming until onDestroy stops the client.
     */
    private void location() {
        //初始化定位
        mLocationClient = new AMapLocationClient(getApplicationContext());
        //设置定位回调监听
        mLocationClient.setLocationListener(this);
        //初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        //设置定位模式为AMapLocationMode.Hight_Accuracy，高精度模式
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        //设置是否返回地址信息（默认返回地址信息）
        mLocationOption.setNeedAddress(true);
        //设置是否只定位一次,默认为false
        mLocationOption.setOnceLocation(false);
        //设置是否强制刷新WIFI，默认为强制刷新
        mLocationOption.setWifiActiveScan(true);
        //设置是否允许模拟位置,默认为false，不允许模拟位置
        mLocationOption.setMockEnable(false);
        //设置定位间隔,单位毫秒,默认为2000ms
        mLocationOption.setInterval(2000);
        //给定位客户端对象设置定位参数
        mLocationClient.setLocationOption(mLocationOption);
        //启动定位
        mLocationClient.startLocation();

    }

    /**
     * 定位成功后回调函数
     */
    @Override
    public void onLocationChanged(AMapLocation amapLocation) {
        if (amapLocation != null) {
            // Fixes with a nonzero error code are ignored, and isFirstLoc stays true so the next
            // good fix is still handled.
            if (amapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                amapLocation.getLocationType();//获取当前定位结果来源，如网络定位结果，详见定位类型表
                amapLocation.getLatitude();//获取纬度
                amapLocation.getLongitude();//获取经度
                amapLocation.getAccuracy();//获取精度信息
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                Date date = new Date(amapLocation.getTime());
                df.format(date);//定位时间
                amapLocation.getAddress();//地址，如果option中设置isNeedAddress为false，则没有此结果，网络定位结果中会有地址信息，GPS定位不返回地址信息。
                amapLocation.getCountry();//国家信息
                amapLocation.getProvince();//省信息
                amapLocation.getCity();//城市信息
                amapLocation.getDistrict();//城区信息
                amapLocation.getStreet();//街道信息
                amapLocation.getStreetNum();//街道门牌号信息
                amapLocation.getCityCode();//城市编码
                amapLocation.getAdCode();//地区编码


                // Everything inside this block runs only once, on the first successful fix.
                if (isFirstLoc) {
                    //设置缩放级别
                    LatLngBounds bounds = createBounds(amapLocation.getLatitude(), amapLocation.getLongitude(),
                            toAddLatitude, toAddLongitude);
                    // The camera is fitted to the box around the current position and the target,
                    // with 10 pixels of padding, animated over 1000 ms. The code then recentres on
                    // the current fix and gives the fix to the map's location layer.
                    aMap.animateCamera(CameraUpdateFactory
                            .newLatLngBounds(bounds, 10), 1000,
                            null);
                    //将地图移动到定位点
                    aMap.moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude())));
                    //点击定位按钮 能够将地图的中心移动到定位点
                    mListener.onLocationChanged(amapLocation);

                    //获取定位信息
                    StringBuffer buffer = new StringBuffer();
                    // The address parts are joined with no separator, and any part that is null
                    // appears as the text "null", as Java string concatenation does.
                    buffer.append(amapLocation.getCountry() + ""
                            + amapLocation.getProvince() + ""
                            + amapLocation.getCity() + ""
                            + amapLocation.getDistrict() + ""
                            + amapLocation.getStreet() + ""
                            + amapLocation.getStreetNum());
                    showToast(buffer.toString());
                    //画线，绘制一个路径
                    List<LatLng> latLngs = new ArrayList<>();
                    // The path has exactly two points, so it draws a straight segment between
                    // them, not a road route.
                    latLngs.add(new LatLng(amapLocation.getLatitude(), amapLocation.getLongitude()));  //添加当前位置经纬度
                    latLngs.add(new LatLng(toAddLatitude, toAddLongitude));// 添加终点位置经纬度
                    PolylineOptions polylineOptions = new PolylineOptions();
                    polylineOptions.width(10); // 设置折线宽度
                    polylineOptions.color(Color.RED);
                    polylineOptions.visible(true);
                    polylineOptions.addAll(latLngs);
                    mMapView.getMap().addPolyline(polylineOptions);// 添加

                    // Setting this only after drawing means that a fix which throws earlier in the
                    // block leaves the first-fix handling open for the next fix.
                    isFirstLoc = false;
                }
            }
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener onLocationChangedListener) {
        mListener = onLocationChangedListener;
    }

    @Override
    public void deactivate() {
        mListener = null;
    }

    /**
     * Swaps values so that the a-values hold the larger latitude and the larger longitude, which
     * makes latlng1 the north-east corner and latlng2 the south-west corner. For example, with
     * a=(30,120) and b=(31,119), latlng1 becomes (31,120) and latlng2 becomes (30,119). The
     * negated comparison also swaps when either value is NaN. Null arguments would fail on
     * unboxing.
     */
    public static LatLngBounds createBounds(Double latitude_a, Double longitude_a,
                                            Double latitude_b, Double longitude_b) {
        if (!(latitude_a >= latitude_b)) {
            Double latitude_c = latitude_a;
            latitude_a = latitude_b;
            latitude_b = latitude_c;
        }
        if (!(longitude_a >= longitude_b)) {
            Double longitude_c = longitude_a;
            longitude_a = longitude_b;
            longitude_b = longitude_c;
        }
        LatLng latlng1 = new LatLng(latitude_a, longitude_a);
        LatLng latlng2 = new LatLng(latitude_b, longitude_b);
        return LatLngBounds.builder().include(latlng2).include(latlng1).build();
    }


    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Activity回收时执行此方法
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁地图
        if (mMapView != null) {
            mMapView.onDestroy();
        }
        //销毁定位
        if (mLocationClient != null) {
            // mLocationClient is still null if location() never ran, as happens after a failed
            // geocode, which is why it is checked. Updates are stopped before the client is
            // destroyed.
            mLocationClient.stopLocation();
            mLocationClient.onDestroy();
        }
    }


    /**
     * 逆地理编码回调
     */
    @Override
    public void onRegeocodeSearched(RegeocodeResult regeocodeResult, int i) {
    }

}
