/*
 * Shows the user's bank cards in a pull-to-refresh list, lets them delete a card, and opens the
 * bind screen from the adapter's empty view. Three LiveData streams from MineViewModel drive the
 * screen. The initial load builds the adapter, the refresh stream either builds it or gives it new
 * data, and the delete stream removes the row saved in deleteIndex. cardList holds the last list
 * received, and the delete prompt reads card details from it. initViewModel must run before
 * initView, because initView starts the first load through viewModel.
 */
package com.driver.www.mine

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Status
import com.driver.www.mine.adapter.BankCardListAdapter
import com.driver.www.mine.entity.BankCardBean
import com.driver.www.mine.viewmodel.MineViewModel
import com.driver.www.util.StatusBarUtil
import com.jcodecraeer.xrecyclerview.XRecyclerView
import kotlinx.android.synthetic.main.activity_bank_card_info.*

class MyBankCardActivity : BaseActivity(), BankCardListAdapter.onEmptyViewClickListener, BankCardListAdapter.onDeleteViewClickListener {
    override fun onDeleteViewClick(position: Int) {
        // The row index is saved because the server's answer arrives later, through
        // deleteBankCardLd, and that observer has no other way to know which row to remove.
        deleteIndex = position
        // The prompt shows the last four characters of the card number by taking
        // subSequence(length - 4, length); for a 16-character number that is indices 12 to 16.
        showAlertDlg("确定删除尾号为${cardList[position].bankCardNumber.subSequence(cardList[position].bankCardNumber.length - 4, cardList[position].bankCardNumber.length)}的银行卡", R.string.ok, View.OnClickListener {
            removeAlertDlg()
            // The delete request is sent only after the user confirms; cancelling just closes the
            // dialog.
            viewModel.deleteBankCard(cardList[position].bankCardNumber, cardList[position].affiliatedBank, cardList[position].cardholder)
        }, R.string.cancel, View.OnClickListener {
            removeAlertDlg()
        }, true)
    }

    // Request code 13: bind a new bank card, reload the list on success
    override fun onEmptyViewClick() {
        startActivityForResult(Intent(this, BindBankActivity::class.java), 13)
    }


    private lateinit var viewModel: MineViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bank_card_info)
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this);
        setTopBarLeftBackBtn()
        setTopBarTitle("银行卡")
        initViewModel()
        initView()
    }

    private fun initView() {
        card_rv.layoutManager = LinearLayoutManager(this)
        // Only pull-to-refresh is used, so paging is switched off and onLoadMore does nothing.
        card_rv.setLoadingMoreEnabled(false)
        card_rv.setLoadingListener(object : XRecyclerView.LoadingListener {
            override fun onRefresh() {
                viewModel.refreshBankCardList()
            }

            override fun onLoadMore() {
            }
        })
        // The first load goes through getBankCardListLd and shows a loading dialog, while a
        // pull-to-refresh relies on the list's own spinner.
        viewModel.getBankCardList()
    }

    private var cardList: MutableList<BankCardBean> = mutableListOf()

    private fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(MineViewModel::class.java)
        viewModel.getBankCardListLd.observe(this, Observer { it ->
            when (it?.status) {
                Status.SUCCESS -> {
                    setDialogSuccess("加载成功")
                    it.data?.let {
                        // The same list object is also passed to the new adapter, so the row
                        // positions the adapter reports index into cardList.
                        cardList = it as MutableList<BankCardBean>
                        // Each successful load creates a new adapter, so both click listeners must
                        // be attached again right after.
                        card_rv.adapter = BankCardListAdapter(it, this)
                        (card_rv.adapter as BankCardListAdapter).setEmptyClickListener(this)
                        (card_rv.adapter as BankCardListAdapter).setOnDeleteViewCLickListener(this)
                    }
                }
                Status.LOADING -> {
                    showLoadingDialog()
                }
                Status.ERROR -> {
                    // On an invalid token, logout waits until the failure dialog is dismissed, so
                    // the message is seen first.
                    if (it.isTokenInvalid()) {
                        setDialogFailed("账号过期，请重新登录", object : LoadingDialog.OnAnimEndListener {
                            override fun onDismiss(dialog: LoadingDialog?) {
                                MyApplication.getInstance().confirmLogout()
                            }

                            override fun onAnimEnd(dialog: LoadingDialog?) {
                            }

                        })
                    } else {
                        setDialogFailed("加载失败")
                    }

                }
            }
        })
        viewModel.refreshBankCardListLd.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    // refreshComplete is called on success and in both error branches to stop the
                    // pull-to-refresh spinner.
                    card_rv.refreshComplete()
                    it.data?.let {
                        cardList = it as MutableList<BankCardBean>
                        // A refresh can finish before any initial load has built an adapter, so
                        // one is created here; otherwise the new data goes into the existing
                        // adapter.
                        if (card_rv.adapter == null) {
                            card_rv.adapter = BankCardListAdapter(it, this)
                            (card_rv.adapter as BankCardListAdapter).setEmptyClickListener(this)
                            (card_rv.adapter as BankCardListAdapter).setOnDeleteViewCLickListener(this)
                        } else {
                            (card_rv.adapter as BankCardListAdapter).setData(it)
                        }
                    }
                }
                Status.ERROR -> {
                    if (it.isTokenInvalid()) {
                        card_rv.refreshComplete()
                        showToast("账号过期，请重新登录")
                        MyApplication.getInstance().confirmLogout()
                    } else {
                        card_rv.refreshComplete()
                        showToast("刷新失败")
                    }

                }
            }
        })
        viewModel.deleteBankCardLd.observe(this, Observer {
            when (it?.status) {
                Status.SUCCESS -> {
                    setDialogSuccess("删除成功")
                    // The saved row is removed locally instead of reloading the whole list.
                    if (card_rv.adapter != null) {
                        (card_rv.adapter as BankCardListAdapter).deleteItem(deleteIndex)
                    }
                }
                Status.LOADING -> {
                    showLoadingDialog("删除中...")
                }
                Status.ERROR -> {
                    setDialogFailed("删除失败")
                }
            }
        })
    }

    private var deleteIndex: Int = 0
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // Only RESULT_OK from the bind screen triggers a reload, and it goes through the full
            // loading-dialog path.
            13 -> when (resultCode) {
                RESULT_OK -> {
                    viewModel.getBankCardList()
                }
            }

        }
    }
}
