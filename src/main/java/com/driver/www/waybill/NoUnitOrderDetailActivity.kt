/*
 * Shows the details of one waybill order whose number arrives as the "orderNo" intent extra.
 * onCreate sets up the view model and its observers, then starts the first load, and a pull on the
 * refresh layout asks for the same order again. The first load reports through orderDetailLd and
 * drives the loading dialog, while refreshes report through orderDetailRefreshLd and only end the
 * refresh animation. Both paths store the result in orderDetailBean and call setView, and an
 * expired token on either path leads to a logout once the failure dialog is dismissed.
 */
package com.driver.www.waybill

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Status
import com.driver.www.util.StatusBarUtil
import com.driver.www.waybill.bean.OrderDetailBean
import com.driver.www.waybill.viewModel.OrderListViewModel
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_no_unit_order_detail.*

class NoUnitOrderDetailActivity : BaseActivity() {

    private lateinit var orderNo: String
    private lateinit var viewModel: OrderListViewModel
    private lateinit var orderDetailBean: OrderDetailBean
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_no_unit_order_detail)
        setTopBarTitle("任务详情")
        setTopBarLeftBackBtn()
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)
        // The view model must exist before the refresh listener can fire and before getOrderDetail
        // runs at the end of onCreate.
        initViewModel()
        orderNo = intent.getStringExtra("orderNo")
        mFilterContentView.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                viewModel.refreshOrderDetail(orderNo)
            }
        })
        // Only one record is shown, so load-more is turned off and only pull-to-refresh remains.
        mFilterContentView.setEnableLoadMore(false)
        viewModel.getOrderDetail(orderNo)
    }

    fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(OrderListViewModel::class.java)
        viewModel.orderDetailLd.observe(this, Observer {
            // A null value matches no branch and is ignored.
            when (it?.status) {
                Status.LOADING -> showLoadingDialog()
                Status.SUCCESS -> {
                    // Empty data still counts as success, but the view is left unchanged and
                    // orderDetailBean stays unset, so setView is called only after it is assigned.
                    if (it.data == null) {
                        setDialogSuccess("暂无数据")
                    } else {
                        setDialogSuccess("加载成功")
                        orderDetailBean = it.data
                        setView()
                    }
                }
                Status.ERROR -> {
                    if (it.isTokenInvalid()) {
                        // The logout runs in onDismiss, after the failure dialog closes, not when
                        // its animation ends.
                        setDialogFailed("账号过期，请重新登录", object : LoadingDialog.OnAnimEndListener {
                            override fun onDismiss(dialog: LoadingDialog) {
                                MyApplication.getInstance().confirmLogout()
                            }

                            override fun onAnimEnd(dialog: LoadingDialog) {
                            }
                        })
                    } else {
                        setDialogFailed("加载失败")
                        showToast(it.msg)
                    }
                }
            }
        })
        // Results of pull-to-refresh only finish the refresh layout, no loading dialog
        viewModel.orderDetailRefreshLd.observe(this, Observer {
            // There is no LOADING branch, so a refresh never opens the loading dialog and relies
            // on the refresh layout's own indicator.
            when (it?.status) {
                Status.SUCCESS -> {
                    if (it.data == null) {
                        // Passing false ends the refresh as failed when the server returned no
                        // data.
                        mFilterContentView.finishRefresh(false)
                    } else {
                        mFilterContentView.finishRefresh(true)
                        orderDetailBean = it.data
                        setView()
                    }
                }
                Status.ERROR -> {
                    if (it.isTokenInvalid()) {
                        setDialogFailed("账号过期，请重新登录", object : LoadingDialog.OnAnimEndListener {
                            override fun onDismiss(dialog: LoadingDialog) {
                                MyApplication.getInstance().confirmLogout()
                            }

                            override fun onAnimEnd(dialog: LoadingDialog) {
                            }
                        })
                    } else {
                        mFilterContentView.finishRefresh(false)
                        showToast(it.msg)
                    }
                }
            }
        })
    }

    private fun setView() {
        // The order number shown comes from the intent, not from the bean.
        order_no_tv.text = orderNo
        // Province and city are joined with no separator, so a province "A" and a city "B" are
        // shown as "AB".
        start_place_tv.text = String.format("%s%s", orderDetailBean.shippingProvince, orderDetailBean.shippingCity)
        end_place_tv.text = String.format("%s%s", orderDetailBean.arrivalProvinces, orderDetailBean.arrivalCity)
        boxing_place_tv.text = orderDetailBean.shippingAddress
        unboxing_place_tv.text = orderDetailBean.consigneeAddress
        car_type_tv.text = "用车性质  ${orderDetailBean.natureVehicle}"
        order_time_tv.text = "发车时间  ${orderDetailBean.departureTime}"
        order_name_tv.text = "项目名称 ${orderDetailBean.projectName}"
        have_receipt_tv.text = "有无回单 ${orderDetailBean.existReceipt}"
        total_money_tv.text = orderDetailBean.totalMoney
        calculation_money_tv.text = orderDetailBean.advanceCharge
        arrival_pay_money_tv.text = orderDetailBean.toPayMoney
        oil_card_cash_tv.text = orderDetailBean.oilCardDeposit
        ele_receipt_money_tv.text = orderDetailBean.electronicReturnPayment
        paper_receipt_money_tv.text = orderDetailBean.paperReceipt
        oil_card_money_tv.text = orderDetailBean.oilCardMoney
        take_orders_money_tv.text = orderDetailBean.contractDeposit

    }
}
