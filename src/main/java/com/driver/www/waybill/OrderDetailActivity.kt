/*
 * Shows the details of one order whose number comes from the launching intent, and lets the driver
 * accept or refuse its contract. Data comes in on three view-model streams: the first load drives
 * a loading dialog, pull-to-refresh drives the refresh header, and contract changes drive the
 * accept and refuse flow. Every successful load or refresh stores the returned bean and calls
 * setView, which fills the screen and rebinds the two buttons. The status field carries the
 * driver's last choice from the button handlers to the contract-change observer, which uses it to
 * decide whether to reload or close.
 */
package com.driver.www.waybill

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Resource
import com.driver.www.entity.Status
import com.driver.www.util.StatusBarUtil
import com.driver.www.waybill.bean.OrderDetailBean
import com.driver.www.waybill.viewModel.OrderListViewModel
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnRefreshListener

/**
 * 订单详情
 */
class OrderDetailActivity : BaseActivity() {

    /**
     * Last contract action chosen by the driver. It starts at 3, which matches none of the
     * constants, so a success on the change stream before any button press only sets RESULT_OK and
     * shows no dialog.
     */
    private var status = 3

    lateinit var viewModel: OrderListViewModel

    lateinit var orderNo: String

    /**
     * Assigned only when a load or refresh succeeds with non-null data. setView reads it, so
     * setView must not run before that assignment.
     */
    private lateinit var orderDetailBean: OrderDetailBean

    companion object {
        /**
         * These values are compared with contractSigning in setView and sent to
         * changeConstractStatus.
         */
        private const val CONTRACT_REFUSED = -1     //拒绝合同

        private const val CONTRACT_NO_SIGNED = 0    //待签署

        private const val CONTRACT_SIGNED = 1       //合同已签署
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_order_detail)

        setTopBarTitle("任务详情")
        setTopBarLeftBackBtn()
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)


        // This must run first, because the refresh listener and getOrderDetail below use
        // viewModel. Registering the observers before the load also lets them receive its LOADING
        // state.
        initViewModel()

        // The same order number is reused for every load, refresh and contract change, and it is
        // shown as-is in setView.
        orderNo = intent.getStringExtra("orderNo")

        // A swipe goes through refreshOrderDetail, so its result arrives on orderDetailRefreshLd
        // rather than orderDetailLd, and no loading dialog is shown.
        findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setOnRefreshListener(object : OnRefreshListener{
            override fun onRefresh(refreshlayout: RefreshLayout) {
                viewModel.refreshOrderDetail(orderNo)
            }

        })
        // The screen shows one record, so load-more is turned off.
        findViewById<SmartRefreshLayout>(R.id.mFilterContentView).setEnableLoadMore(false)



        // The result of this first load is handled by the orderDetailLd observer.
        viewModel.getOrderDetail(orderNo)
    }


     fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(OrderListViewModel::class.java)
         // If SUCCESS arrives with null data, the observer shows "暂无数据" and leaves the previously
         // shown fields unchanged.
         viewModel.orderDetailLd.observe(this, Observer {
             it?.let {
                 when(it.status){
                     Status.LOADING->{
                         showLoadingDialog()
                     }
                     Status.ERROR->{
                         if(it.isTokenInvalid()){
                             // Logout runs in onDismiss, so it waits until the failure dialog has
                             // closed.
                             setDialogFailed("账号过期，请重新登录",object : LoadingDialog.OnAnimEndListener{
                                 override fun onDismiss(dialog: LoadingDialog) {
                                     MyApplication.getInstance().confirmLogout()
                                 }

                                 override fun onAnimEnd(dialog: LoadingDialog) {

                                 }

                             })
                         }else {
                             setDialogFailed("加载失败")
                             showToast(it.msg)
                         }
                     }
                     Status.SUCCESS->{
                         it.data?.let {data->
                             setDialogSuccess("加载成功")
                             orderDetailBean = data
                             setView()
                         }?:run {
                             setDialogSuccess("暂无数据")
                         }
                     }
                 }
             }
         })

        // There is no LOADING branch here, because the refresh header already shows progress. The
        // error branch and the null-data branch call finishRefresh(false) so the header stops with
        // a failed state.
        viewModel.orderDetailRefreshLd.observe(this, Observer {
            it?.let {
                when(it.status){
                    Status.ERROR->{
                        if(it.isTokenInvalid()){
                            setDialogFailed("账号过期，请重新登录",object : LoadingDialog.OnAnimEndListener{
                                override fun onDismiss(dialog: LoadingDialog) {
                                    MyApplication.getInstance().confirmLogout()
                                }

                                override fun onAnimEnd(dialog: LoadingDialog) {

                                }

                            })
                        }else {
                            findViewById<SmartRefreshLayout>(R.id.mFilterContentView).finishRefresh(false)
                            showToast(it.msg)
                        }
                    }
                    Status.SUCCESS->{
                        it.data?.let {data->
                            findViewById<SmartRefreshLayout>(R.id.mFilterContentView).finishRefresh(true)
                            orderDetailBean = data
                            setView()
                        }?:run {
                            findViewById<SmartRefreshLayout>(R.id.mFilterContentView).finishRefresh(false)
                        }
                    }

                }
            }
        })

         // On success, setResult(RESULT_OK) runs before the status check, so the calling screen
         // gets RESULT_OK for both accept and refuse.
         viewModel.changeConstractStatusLd.observe(this, Observer {

             it?.let {
                 when(it.status){
                     Status.LOADING->{
                         showLoadingDialog()
                     }

                     Status.SUCCESS->{
                         setResult(RESULT_OK)
                         // Example: tapping agree sets status to 1. When the request succeeds,
                         // this branch shows "接单成功" and reloads through orderDetailLd, so setView
                         // decides again from the fresh contractSigning whether the buttons stay
                         // visible.
                         if(status == CONTRACT_SIGNED){
                             setDialogSuccess("接单成功")
                             viewModel.getOrderDetail(orderNo)
                         }else if(status == CONTRACT_REFUSED){
                             // After a refusal, the screen closes only once this dialog is
                             // dismissed.
                             setDialogSuccess("拒单成功",object :LoadingDialog.OnAnimEndListener{
                                 override fun onDismiss(dialog: LoadingDialog?) {
                                     finish()
                                 }

                                 override fun onAnimEnd(dialog: LoadingDialog?) {

                                 }

                             })
                         }
                     }

                     Status.ERROR->{
                         // Unlike the load observers, this branch does not check for an invalid
                         // token.
                         setDialogFailed("加载失败")
                     }
                 }
             }
         })
    }

    /**
     * setView fills every field from orderDetailBean and sets the button visibility.
     * setOnClickListener replaces any previous listener, so calling setView again after a refresh
     * does not stack handlers.
     */
    private fun setView(){
        findViewById<TextView>(R.id.order_no_tv).text = orderNo
        // Province and city are joined with no separator, so the text is the province followed
        // directly by the city.
        findViewById<TextView>(R.id.start_place_tv).text = String.format("%s%s",orderDetailBean.shippingProvince,orderDetailBean.shippingCity)
        findViewById<TextView>(R.id.end_place_tv).text = String.format("%s%s",orderDetailBean.arrivalProvinces,orderDetailBean.arrivalCity)
        findViewById<TextView>(R.id.boxing_place_tv).text = orderDetailBean.shippingAddress
        findViewById<TextView>(R.id.unboxing_place_tv).text = orderDetailBean.consigneeAddress
        findViewById<TextView>(R.id.car_type_tv).text = "用车性质  ${orderDetailBean.natureVehicle}"
        findViewById<TextView>(R.id.order_time_tv).text = "发车时间  ${orderDetailBean.departureTime}"
        findViewById<TextView>(R.id.order_name_tv).text = "项目名称 ${orderDetailBean.projectName}"
        findViewById<TextView>(R.id.have_receipt_tv).text = "有无回单 ${orderDetailBean.existReceipt}"
        findViewById<TextView>(R.id.total_money_tv).text = orderDetailBean.totalMoney
        findViewById<TextView>(R.id.calculation_money_tv).text = orderDetailBean.advanceCharge
        findViewById<TextView>(R.id.arrival_pay_money_tv).text = orderDetailBean.toPayMoney
        findViewById<TextView>(R.id.oil_card_cash_tv).text = orderDetailBean.oilCardDeposit
        findViewById<TextView>(R.id.ele_receipt_money_tv).text = orderDetailBean.electronicReturnPayment
        findViewById<TextView>(R.id.paper_receipt_money_tv).text = orderDetailBean.paperReceipt
        findViewById<TextView>(R.id.oil_card_money_tv).text = orderDetailBean.oilCardMoney
        findViewById<TextView>(R.id.take_orders_money_tv).text = orderDetailBean.contractDeposit
        // Accept and refuse are offered only while the contract is still pending.
        if(orderDetailBean.contractSigning==CONTRACT_NO_SIGNED){
            // Only contractSigning equal to 0 shows the buttons. The values -1, 1 or any other
            // value hide them.
            findViewById<RelativeLayout>(R.id.btn_re).visibility = View.VISIBLE
        }else{
            findViewById<RelativeLayout>(R.id.btn_re).visibility = View.GONE
        }

        //拒绝接单
        findViewById<Button>(R.id.refuse_btn).setOnClickListener { view ->
            status = CONTRACT_REFUSED
            // status is set before the request, so when the result comes back the change observer
            // reads the action that caused it.
            viewModel.changeConstractStatus(CONTRACT_REFUSED)
        }

        //同意接单
        findViewById<Button>(R.id.agree_btn).setOnClickListener { view ->
            status = CONTRACT_SIGNED
            viewModel.changeConstractStatus(CONTRACT_SIGNED)
        }
    }

}
