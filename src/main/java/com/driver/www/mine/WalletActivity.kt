/*
 * Shows the wallet from several LiveData in MineViewModel, one per request: wallet info and the
 * first page of trades load on start, refreshAll reloads both at once, and loadMoreTradeList
 * appends later pages. The page counter is shared by these observers and the load-more listener.
 * Recharging takes the typed amount, asks the backend for a WeChat or Alipay order and hands that
 * order to the matching SDK; a paid Alipay order or a finished withdrawal triggers refreshAll.
 */
package com.driver.www.mine

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils

import com.alipay.sdk.app.PayTask
import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.entity.Status
import com.driver.www.mine.adapter.WalletAdapter
import com.driver.www.mine.entity.WalletInfoBean
import com.driver.www.mine.entity.WalletTradeBean
import com.driver.www.mine.entity.WxPreBean
import com.driver.www.mine.viewmodel.MineViewModel
import com.driver.www.util.StatusBarUtil
import com.jcodecraeer.xrecyclerview.XRecyclerView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import kotlinx.android.synthetic.main.activity_wallet.*

/**
 * 我的钱包: the balance and the trades (pull to refresh, scroll to the end for more), recharge by
 * WeChat or Alipay, and withdraw.
 */
class WalletActivity : BaseActivity() {

    private lateinit var viewModel: MineViewModel
    // Starts empty; every full load or refresh replaces its data, and load more appends to it.
    private val walletAdapter = WalletAdapter(ArrayList(), this)
    // The last page of trades shown; load more asks for the next one.
    private var page = 1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_wallet)
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)
        setTopBarLeftBackBtn()
        setTopBarTitle("我的钱包")
        initViewModel()
        initView()
    }

    private fun initView() {
        trade_rv.layoutManager = LinearLayoutManager(this)
        trade_rv.adapter = walletAdapter
        trade_rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.refreshAll()
            }

            override fun onLoadMore() {
                // Asks for the page after the last one shown; after a refresh page is 1, so the
                // first scroll to the end asks for page 2.
                viewModel.loadMoreTradeList(page + 1)
            }
        })
        withdraw_btn.setOnClickListener {
            // Started for a result so a finished withdrawal can refresh the balance in
            // onActivityResult.
            startActivityForResult(Intent(this, WithdrawActivity::class.java), REQUEST_WITHDRAW)
        }
        wechat_pay_btn.setOnClickListener { rechargeAmount()?.let { viewModel.getWXPayPreId(it) } }
        alipay_btn.setOnClickListener { rechargeAmount()?.let { viewModel.getALiPayPreId(it) } }
        viewModel.getWalletInfo()
        viewModel.getWalletTradeList()
    }

    /** The amount typed, or null after a toast when it is not a positive number. */
    private fun rechargeAmount(): String? {
        val amount = recharge_amount_edit.text.toString().trim()
        if (TextUtils.isEmpty(amount)) {
            showToast("请输入充值金额")
            return null
        }
        // A value that does not parse counts as 0.0 and is rejected along with zero and negative
        // amounts; "abc", "0" and "-5" all show the toast, while "12.5" is returned as typed.
        if ((amount.toDoubleOrNull() ?: 0.0) <= 0) {
            showToast("请输入正确的充值金额")
            return null
        }
        return amount
    }

    private fun showWallet(info: WalletInfoBean?) {
        // A null info leaves the balance shown before.
        info?.let { balance_tv.text = it.lastMoney }
    }

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
        viewModel.walletInfoLiveData.observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> showLoadingDialog()
                Status.SUCCESS -> {
                    setDialogSuccess("加载成功")
                    showWallet(it.data)
                }
                Status.ERROR -> {
                    // An invalid token also logs the user out; the message picks between expiry
                    // and a plain load failure.
                    setDialogFailed(if (it.isTokenInvalid()) "账号过期，请重新登录" else "加载失败")
                    if (it.isTokenInvalid()) MyApplication.getInstance().confirmLogout()
                }
                else -> {}
            }
        })
        viewModel.walletTradeListLiveData.observe(this, Observer {
            if (it?.status == Status.SUCCESS) {
                // A fresh first page resets the counter, so the next load more asks for page 2
                // again.
                page = 1
                walletAdapter.setData(it.data ?: ArrayList<WalletTradeBean>())
            }
        })
        viewModel.refreshAllLiveData.observe(this, Observer {
            // The pull-to-refresh spinner stops on every answer, before its status is read.
            trade_rv.refreshComplete()
            if (it?.status == Status.SUCCESS) {
                page = 1
                showWallet(it.data?.walletInfoBean)
                walletAdapter.setData(it.data?.list ?: ArrayList<WalletTradeBean>())
            } else {
                showToast("刷新失败")
            }
        })
        viewModel.loadMoreTradeLiveData.observe(this, Observer {
            trade_rv.loadMoreComplete()
            val more = it?.data
            if (it?.status == Status.SUCCESS) {
                // The counter grows only when a page brings rows, so an empty or failed page is
                // asked for again on the next scroll; with page 2, an empty answer keeps page 2
                // and the next scroll asks for page 3 again.
                if (more.isNullOrEmpty()) {
                    showToast("没有更多记录了")
                } else {
                    page++
                    walletAdapter.addData(more)
                }
            } else {
                showToast("加载失败")
            }
        })
        viewModel.rechargeLiveData.observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> showLoadingDialog("下单中...")
                Status.SUCCESS -> {
                    // The loading dialog closes before WeChat's screen takes over.
                    hideProgressDialog()
                    it.data?.let { bean -> wechatPay(bean) }
                }
                Status.ERROR -> {
                    hideProgressDialog()
                    showToast(it.msg)
                }
                else -> {}
            }
        })
        viewModel.aliPayLiveData.observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> showLoadingDialog("下单中...")
                Status.SUCCESS -> {
                    hideProgressDialog()
                    it.data?.alipayResult?.let { order -> aliPay(order) }
                }
                Status.ERROR -> {
                    hideProgressDialog()
                    showToast(it.msg)
                }
                else -> {}
            }
        })
    }

    /** Hands the prepay order to WeChat, which answers the result to WeChat's own pay screen. */
    private fun wechatPay(bean: WxPreBean) {
        // The app id comes from the backend's order, so the API is created and registered per
        // payment, and registerApp runs before sendReq.
        val api = WXAPIFactory.createWXAPI(this, bean.appid)
        if (!api.isWXAppInstalled) {
            showToast("请先安装微信")
            return
        }
        api.registerApp(bean.appid)
        val req = PayReq()
        req.appId = bean.appid
        req.partnerId = bean.partnerid
        req.prepayId = bean.prepayid
        // WeChat expects this fixed package value for app payments.
        req.packageValue = "Sign=WXPay"
        req.nonceStr = bean.noncestr
        req.timeStamp = bean.timestamp
        req.sign = bean.sign
        api.sendReq(req)
    }

    /** Pays the order with Alipay off the main thread; a paid order reloads the wallet. */
    private fun aliPay(order: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on its own thread, and the result is
        // read back on the UI thread, where toasts and the view model are touched.
        Thread {
            val result = PayTask(this).payV2(order, true)
            runOnUiThread {
                // The codes are matched as strings from the result map; "9000" is the only one
                // treated as paid and "6001" as cancelled, and everything else counts as a
                // failure.
                when (result["resultStatus"]) {
                    "9000" -> {
                        showToast("充值成功")
                        viewModel.refreshAll()
                    }
                    "6001" -> showToast("支付已取消")
                    else -> showToast("支付失败")
                }
            }
        }.start()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_WITHDRAW && resultCode == RESULT_OK) {
            // A withdrawal changes the balance and the trade list, so both are reloaded.
            viewModel.refreshAll()
        }
    }

    companion object {
        private const val REQUEST_WITHDRAW = 14
    }
}
