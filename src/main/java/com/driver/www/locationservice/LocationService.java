/*
 * Keeps a sticky background service running continuous AMap location updates. onStartCommand
 * enables the Wi-Fi delegate when isUseful says so, then startLocation configures one client for
 * high-accuracy fixes every two minutes. Each result reaches locationListener: failures are only
 * logged as JSON through XLog, while successes are uploaded through homePageSource and broadcast
 * inside the app as "location_in_background". Once mIsWifiCloseable is set, every result is also
 * handed to the delegate along with screen and network state. onDestroy stops the client and
 * releases it.
 */
package com.driver.www.locationservice;

import android.annotation.SuppressLint;
import android.content.Intent;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.driver.www.base.HttpService;
import com.driver.www.homepage.repo.HomePageSource;
import com.driver.www.util.Property;
import com.driver.www.util.SharedData;
import com.driver.www.webtool.RetrofitManager;
import com.elvishew.xlog.XLog;

import io.reactivex.schedulers.Schedulers;

import org.json.JSONException;
import org.json.JSONObject;

public class LocationService extends NotificationService {

    /**
     * Created lazily by startLocation and reused across restarts; it goes back to null only in
     * onDestroy.
     */
    private AMapLocationClient mLocationClient;
    private AMapLocationClientOption mLocationOption;

    // wifi自动关闭逻辑代理
    private IWifiAutoCloseDelegate mWifiAutoCloseDelegate = new WifiAutoCloseDelegate();
    /**
     * Set in onStartCommand and never cleared in this class, so once true every later fix is
     * forwarded to the delegate.
     */
    private boolean mIsWifiCloseable = false;
    /**
     * 网络请求
     */
    private HomePageSource homePageSource;

    /**
     * The upload source is built when the service is constructed, from the shared RetrofitManager
     * instance.
     */
    public LocationService() {
        homePageSource = new HomePageSource( RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class) );
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // 启动保活机制
        applyNotiKeepMech();
        // 初始化WiFi关闭策略
        if (mWifiAutoCloseDelegate.isUseful(getApplicationContext())) {
            mIsWifiCloseable = true;
            mWifiAutoCloseDelegate.initOnServiceStarted(getApplicationContext());
        }
        // 开始定位
        startLocation();

        // START_STICKY asks the system to recreate the service after it is killed, which resumes
        // tracking.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 关闭保活机制
        unApplyNotiKeepMech();
        // 停止定位
        stopLocation();
        // The client is released only after stopLocation, and it is nulled so a later
        // startLocation would build a fresh one.
        if ( mLocationClient != null ) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        super.onDestroy();
    }

    void startLocation() {
        // 先注销后初始化
        stopLocation();
        if ( mLocationClient == null ) {
            // 首次定位
            mLocationClient = new AMapLocationClient( getApplicationContext() );
        }
        mLocationOption = new AMapLocationClientOption();
        // 高精度
        mLocationOption.setLocationMode( AMapLocationClientOption.AMapLocationMode.Hight_Accuracy );
        mLocationOption.setOnceLocation( false );
        // 禁止定位缓存
        mLocationOption.setLocationCacheEnable( false );
        // 2分钟定位一次
        mLocationOption.setInterval( 120 * 1000 );
        // 返回地址信息
        mLocationOption.setNeedAddress(true);
        mLocationClient.setLocationOption( mLocationOption );
        // The listener must be attached before startLocation so that the first fix is delivered.
        mLocationClient.setLocationListener( locationListener );
        mLocationClient.startLocation();
    }

    void stopLocation() {
        if ( mLocationClient != null ) {
            mLocationClient.stopLocation();
        }
    }

    // 位置回调
    AMapLocationListener locationListener = new AMapLocationListener() {
        @Override
        public void onLocationChanged(AMapLocation aMapLocation) {
            // 定位失败
            if ( aMapLocation.getErrorCode() != AMapLocation.LOCATION_SUCCESS ) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put( "TAG", "LocationService" ).put("time", Utils.formatUTC( aMapLocation.getTime(), "yyyy-MM-dd HH:mm:ss" ) );
                    jsonObject.put("locationFail", aMapLocation.getErrorCode());
                    XLog.json(jsonObject.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // 定位成功
            else {
                sendLocationBroadcast( aMapLocation );
            }

            // 判断是否进行Wifi自动关闭
            if(!mIsWifiCloseable) {
                return;
            }
            // 成功获取位置信息调用
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {

                // On success the delegate gets screen state and mobile-data availability; on
                // failure it gets the error code, screen state and Wi-Fi connection instead.
                mWifiAutoCloseDelegate.onLocateSuccess(
                        getApplicationContext(),
                        PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()),
                        NetUtil.getInstance().isMobileAva(getApplicationContext())
                );
            }
            // 获取位置信息失败调用
            else {
                mWifiAutoCloseDelegate.onLocateFail(
                        getApplicationContext(),
                        aMapLocation.getErrorCode(),
                        PowerManagerUtil.getInstance().isScreenOn(getApplicationContext()),
                        NetUtil.getInstance().isWifiCon(getApplicationContext())
                );
            }
        }

        private void sendLocationBroadcast( AMapLocation aMapLocation) {
            if ( aMapLocation != null){
                // The position is sent as "latitude,longitude", e.g. 31.2 and 121.5 give
                // "31.2,121.5". The upload is asynchronous, so the broadcast below does not wait
                // for it.
                upDatePosition(aMapLocation.getLatitude()+","+aMapLocation.getLongitude(),Utils.formatUTC( aMapLocation.getTime(), "yyyy-MM-dd HH:mm:ss" ));
                Intent locationBroadcast = new Intent("location_in_background");
                // Setting the package limits delivery to receivers in this app.
                locationBroadcast.setPackage(LocationService.this.getPackageName());
                // The whole fix travels as a Parcelable extra, because AMapLocation extends
                // android.location.Location.
                locationBroadcast.putExtra("location_data" , aMapLocation);
                LocationService.this.sendBroadcast(locationBroadcast);
            }
        }
    };

    /**
     * The returned Disposable is not kept, so each upload runs on its own until it completes or
     * fails.
     */
    @SuppressLint("CheckResult")
    public void upDatePosition(String position,String time){
        // Credentials come from SharedData on every call, so values stored after login take effect
        // on the next fix.
        homePageSource.uploadSericeLocation(
                SharedData.getInstance().getString("user_phone"),
                SharedData.getInstance().getString("_imei"),
                SharedData.getInstance().getString("driver_token"),
                SharedData.getInstance().getString("driver_id"),
                position,
                "gaode")
                .subscribeOn( Schedulers.io() )
                .subscribe( resource -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put( "TAG", "LocationService" ).put("time", time );
                    // A response whose code is null is dropped without any log entry.
                    if(resource.code != null) {
                        if(resource.code.equals(Property.SUCCESSCODE)) {
                            jsonObject.put("isUploadSuccess", "success");
                            XLog.json(jsonObject.toString());
                        } else {
                            // Code and message are joined with no separator, e.g.
                            // "fail-errorCode:500errorMessage:busy".
                            jsonObject.put("isUploadSuccess", "fail-errorCode:"+resource.code+"errorMessage:"+resource.msg);
                            XLog.json(jsonObject.toString());
                        }
                    }
                }, throwable -> {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put( "TAG", "LocationService" ).put("time", time );
                    jsonObject.put("isUploadSuccess", "fail"+throwable.toString());
                    XLog.json(jsonObject.toString());
                });
    }
}
