/*
 * Sets up the settings screen's top bar and status bar color, then ties the log-out row to
 * MyApplication.confirmLogout; that row is the only control this class wires.
 */
package com.driver.www.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.driver.www.MyApplication;
import com.driver.www.R;
import com.driver.www.base.BaseActivity;

/**
 * 设置: the log-out entry clears the session and opens the login page.
 */
public class SettingActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setStatusView(R.color.top_bar_blue);
        setTopBarLeftBackBtn();
        setTopBarTitle("设置");
        findViewById(R.id.logout_re).setOnClickListener(v -> MyApplication.getInstance().confirmLogout());
    }
}
