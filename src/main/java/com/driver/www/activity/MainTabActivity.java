/*
 * Hosts the five main tabs as fragments in a ViewPager linked both ways with a TabLayout. On
 * creation it asks for coarse location permission and resets the location status manager. It also
 * registers the shared location receiver for "location_in_background" broadcasts and starts the
 * background location service. It copies region.db from assets on an IO thread as well. onDestroy
 * unregisters the receiver, and activity results are forwarded to the current fragment only while
 * the last tab is shown.
 */
package com.driver.www.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.driver.www.MyApplication;
import com.driver.www.R;
import com.driver.www.adapter.MainTabAdapter;
import com.driver.www.address.DBCopyUtil;
import com.driver.www.base.BaseActivity;
import com.driver.www.homepage.HomePageFragment;
import com.driver.www.locationservice.LocationChangBroadcastReceiver;
import com.driver.www.locationservice.LocationStatusManager;
import com.driver.www.market.FindCargoFragment;
import com.driver.www.message.MessageFragment;
import com.driver.www.mine.MineFragment;
import com.driver.www.util.StatusBarUtil;
import com.driver.www.waybill.WaybillFragment;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MainTabActivity extends BaseActivity {
    private ViewPager mViewPager;
    /**
     * TAB_TITLES and TAB_IMGS are parallel arrays in which index i describes tab i; they must
     * follow the fragment order in initViews.
     */
    private final int[] TAB_TITLES = {R.string.home_page, R.string.tab_waybill, R.string.tab_market, R.string.tab_message, R.string.tab_mine};
    private final int[] TAB_IMGS = {R.drawable.tab_home_selector, R.drawable.tab_waybill_selector, R.drawable.tab_market_selector, R.drawable.tab_message_selector,
            R.drawable.tab_mine_selector};
    /**
     * Holds the permission subscription so onNext can dispose it after the first result.
     */
    Disposable disposable;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintab);
        StatusBarUtil.StatusBarDarkMode(this);
        isCanGoBack = false;
        initViews();
        // Created before getLocationPermission, which uses it.
        rxPermissions = new RxPermissions(this);
        getLocationPermission();
        LocationStatusManager.getInstance().resetToInit(this.getApplicationContext());
        broadInit();
        //启动后台获取位置服务
        Intent intent = new Intent("com.driver.www.locationservice.LocationService");
        intent.setPackage(this.getPackageName());
        intent.setAction("com.hdsx.background.locationservice.LocationService");
        // The service gets two start requests: this one and the version-dependent one below. On
        // Android O and later, startForegroundService requires the service to call startForeground
        // soon after it starts.
        this.startService(intent);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            this.startForegroundService(intent);
        } else {
            this.startService(intent);
        }
        MainTabActivity activity = this;
        // The copy runs on the IO scheduler and the emitted value is ignored. The subscription is
        // not kept, so it is not cancelled when the activity is destroyed, and errors are only
        // logged.
        Observable.create(emitter -> {
            DBCopyUtil.copyDataBaseFromAssets(activity, "region.db");
            emitter.onNext(true);
            emitter.onComplete();
        }).subscribeOn(Schedulers.io()).doOnSubscribe(o -> Log.e("StartActivity", "数据库迁移中")).subscribe(o -> Log.e("StartActivity", "数据库迁移成功"), throwable -> {
            if (throwable != null) Log.e("StartActivity", throwable.toString());
        });
    }

    private void broadInit() {
        //启动监听后台程序
        LocationChangBroadcastReceiver receiver = MyApplication.getlocationChangeBoardcase();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("location_in_background");
        this.registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.unregisterReceiver(MyApplication.getlocationChangeBoardcase());
    }

    private void initViews() {
        // The order of these additions is the tab order, and it must match TAB_TITLES and
        // TAB_IMGS.
        List<Fragment> fragments = new ArrayList<>();
        //homepage
        fragments.add(HomePageFragment.newInstance());
        //waybill
        fragments.add(WaybillFragment.newInstance());
        //market
        fragments.add(FindCargoFragment.Companion.newInstance());
        //message
        fragments.add(MessageFragment.newInstance());
        //uerinfo
        fragments.add(MineFragment.newInstance());
        MainTabAdapter adapter = new MainTabAdapter(getSupportFragmentManager(), fragments);
        TabLayout tabs = findViewById(R.id.tab_layout);
        mViewPager = findViewById(R.id.viewpager);
        mViewPager.setAdapter(adapter);
        setTabs(tabs, getLayoutInflater(), TAB_TITLES, TAB_IMGS);
        // The two listeners keep the pager and the tabs in step in both directions.
        mViewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabs));
        tabs.addOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(mViewPager));
        // Relies on the TabLayout's first child being the LinearLayout that holds the tab views;
        // if it is not, the cast throws.
        LinearLayout ll_content = (LinearLayout) tabs.getChildAt(0);
        ll_content.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        ll_content.setDividerDrawable(ContextCompat.getDrawable(this, R.drawable.divider_vertical));
        // A launch with a "from" extra and type "message" opens index 1, which by TAB_TITLES is
        // the waybill tab.
        if (getIntent().hasExtra("from") && "message".equals(getIntent().getStringExtra("type")))
            mViewPager.setCurrentItem(1);
    }

    public RxPermissions rxPermissions;

    private void getLocationPermission() {
        // requestEach emits one Permission per requested permission, which here means one result.
        rxPermissions.requestEach(Manifest.permission.ACCESS_COARSE_LOCATION).subscribe(new Observer<Permission>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(Permission permission) {
                // Shows a dialog when the permission is not granted; its first button opens this
                // app's system settings page.
                if (!permission.granted) {
                    // 未授予定位权限时提示去设置中开启
                    showAlertDlg("请开启定位权限", R.string.set, view -> {
                        removeAlertDlg();
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI with this app's name so the settings screen
                        // shows this app.
                        Uri uri = Uri.fromParts("package", getPackageName(), null);
                        intent.setData(uri);
                        startActivity(intent);
                    }, R.string.refuse, view -> removeAlertDlg(), true);
                }
                // Ends the subscription after the single result is handled.
                disposable.dispose();
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @SuppressLint("InflateParams")
    private void setTabs(TabLayout tabs, LayoutInflater inflater, int[] titleIds, int[] imgIds) {
        // Loops over imgIds.length, so titleIds must be at least as long.
        for (int i = 0; i < imgIds.length; i++) {
            TabLayout.Tab tab = tabs.newTab();
            View view = inflater.inflate(R.layout.maintab_item_layout, null);
            tab.setCustomView(view);
            TextView tv = view.findViewById(R.id.tv_tab);
            tv.setText(titleIds[i]);
            ImageView img = view.findViewById(R.id.img_tab);
            img.setImageResource(imgIds[i]);
            tabs.addTab(tab);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // With five tabs the check is index 4, the mine tab; results arriving while any other tab
        // is shown are not passed on.
        if (mViewPager.getCurrentItem() == TAB_IMGS.length - 1) {
            MainTabAdapter adapter = (MainTabAdapter) mViewPager.getAdapter();
            if (adapter.getCurrentFragment() != null)
                adapter.getCurrentFragment().onActivityResult(requestCode, resultCode, data);
        }
    }
}
