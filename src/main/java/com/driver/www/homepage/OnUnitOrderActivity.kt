/*
 * Lists pending waybill orders in a pull-to-refresh RecyclerView backed by HomePageViewModel.
 * onCreate wires the observers first, then asks the view model for waybill status using four
 * values read from SharedData, and each pull-to-refresh calls refrsh with the same four values.
 * The first load reports on waybillStatusLiveData with loading and result dialogs, while refreshes
 * report on refreshLiveData and only end the refresh gesture. Both paths rebuild the adapter from
 * the returned list minus its first element.
 */
package com.driver.www.homepage

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.CustomDecoration
import com.driver.www.entity.Status
import com.driver.www.homepage.viewmodel.HomePageViewModel
import com.driver.www.util.SharedData
import com.driver.www.util.StatusBarUtil
import com.driver.www.waybill.OrderListAdapter
import com.scwang.smartrefresh.layout.SmartRefreshLayout

class OnUnitOrderActivity: BaseActivity() {
    /**
     * Set in initViewModel; reading it earlier throws because it is lateinit.
     */
    private lateinit var viewModel: HomePageViewModel
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_on_unit_order_list)
        StatusBarUtil.StatusBarDarkMode(this)
        setTopBarLeftBackBtn()
        setTopBarTitle("待执行任务")
        setStatusView(R.color.top_bar_blue)
        // Must run before the request below, so viewModel exists and both observers are attached
        // when results arrive.
        initViewModel()

        val decor = CustomDecoration(this, LinearLayoutManager.VERTICAL, R.drawable.divider_yellow_bg, 0)
        findViewById<RecyclerView>(R.id.on_unit_rv).layoutManager = LinearLayoutManager(this)
        findViewById<RecyclerView>(R.id.on_unit_rv).addItemDecoration(decor)
        viewModel.getWayBillStatus(SharedData.getInstance().getString("user_phone"),
            SharedData.getInstance().getString("_imei"),
            SharedData.getInstance().getString("driver_token"),
            SharedData.getInstance().getString("driver_id"))
        // Only pull-to-refresh is enabled; there is no paging, so every refresh replaces the whole
        // list.
        findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setEnableLoadMore(false)
        findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setOnRefreshListener {
            viewModel.refrsh(SharedData.getInstance().getString("user_phone"),
                SharedData.getInstance().getString("_imei"),
                SharedData.getInstance().getString("driver_token"),
                SharedData.getInstance().getString("driver_id"))
        }
    }

    fun initViewModel(){
        viewModel = ViewModelProviders.of(this).get(HomePageViewModel::class.java)
        viewModel.waybillStatusLiveData.observe(this, Observer { resource ->
            resource?.let {
                when(it.status){
                    Status.SUCCESS -> {
                        setDialogSuccess("加载成功")
                        // The first element is skipped: a list of 4 shows elements 1 to 3, and a
                        // list of 0 or 1 shows nothing; a null list leaves the current adapter in
                        // place.
                        it.data?.let {data ->
                            if (data.size > 1){
                                findViewById<RecyclerView>(R.id.on_unit_rv).adapter = OrderListAdapter(data.subList(1, data.size), this)
                            }else{
                                findViewById<RecyclerView>(R.id.on_unit_rv).adapter = OrderListAdapter(emptyList(), this)
                            }
                        }
                    }

                    Status.LOADING -> showLoadingDialog()

                    Status.ERROR -> {
                        setDialogFailed("加载失败")
                    }
                }
            }
        })

        viewModel.refreshLiveData.observe(this, Observer { resource ->
            resource?.let {
                when(it.status){
                    Status.SUCCESS -> {
                        // Ends the refresh gesture as successful before the list is rebuilt.
                        findViewById<SmartRefreshLayout>(R.id.mFilterContentView).finishRefresh(true)
                        it.data?.let {data ->
                            if (data.size > 1){
                                findViewById<RecyclerView>(R.id.on_unit_rv).adapter = OrderListAdapter(data.subList(1, data.size), this)
                            }else{
                                findViewById<RecyclerView>(R.id.on_unit_rv).adapter = OrderListAdapter(emptyList(), this)
                            }
                        }
                    }

                    // No dialog during a refresh, unlike the first load.
                    Status.LOADING -> {
                    }

                    // Ends the refresh as failed and keeps the list already shown.
                    Status.ERROR -> {
                        findViewById<SmartRefreshLayout>(R.id.mFilterContentView).finishRefresh(false)
                    }
                }
            }
        })
    }
}
