/*
 * Shows a screen built from the activity_contract_empty layout, swapping the top bar's right
 * button image for phone_icon and setting the bar title and status view colour, with no data
 * loading.
 */
package com.driver.www.homepage

import android.os.Bundle
import android.widget.ImageButton
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.util.StatusBarUtil

class ContractActivity: BaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_contract_empty)
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn()
        findViewById<ImageButton>(R.id.topbar_rightbtn).setImageResource(R.mipmap.phone_icon)
        setTopBarTitle("我的合同")
        setStatusView(R.color.top_bar_blue)


    }
}
