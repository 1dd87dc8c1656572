/*
 * Sets up the bind-card screen and drives it from one LiveData: the click handler checks the four
 * fields and asks the view model to bind, and the observer turns each status the view model posts
 * into the loading, success or failure dialog. The screen closes itself only after a successful
 * bind.
 */
package com.driver.www.mine

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils

import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Status
import com.driver.www.mine.viewmodel.OperationBankCardViewModel
import com.driver.www.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_bind_bank.*

/**
 * 绑定银行卡: cardholder, card number, bank and the bank's phone number; a bound card answers
 * RESULT_OK to the card list.
 */
class BindBankActivity : BaseActivity() {
    private lateinit var viewModel: OperationBankCardViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bind_bank)
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)
        setTopBarLeftBackBtn()
        setTopBarTitle("绑定银行卡")
        viewModel = ViewModelProviders.of(this).get(OperationBankCardViewModel::class.java)
        // An ERROR with an invalid token also logs the user out through MyApplication; any other
        // error shows the server's message and keeps the form for another try.
        viewModel.bindCardLd.observe(this, Observer {
            when (it?.status) {
                Status.LOADING -> showLoadingDialog("绑定中...")
                Status.SUCCESS -> setDialogSuccess("绑定成功", object : LoadingDialog.OnAnimEndListener {
                    override fun onAnimEnd(dialog: LoadingDialog?) {
                    }

                    // The result and finish wait for the success dialog's dismissal, so the user
                    // sees the confirmation before returning to the card list.
                    override fun onDismiss(dialog: LoadingDialog?) {
                        setResult(RESULT_OK)
                        finish()
                    }
                })
                Status.ERROR -> {
                    if (it.isTokenInvalid()) {
                        setDialogFailed("账号过期，请重新登录")
                        MyApplication.getInstance().confirmLogout()
                    } else {
                        showToast(it.msg)
                        setDialogFailed("绑定失败")
                    }
                }
                else -> {}
            }
        })
        bind_btn.setOnClickListener {
            val holder = cardholder_edit.text.toString().trim()
            val number = bank_card_num_edit.text.toString().trim()
            val bank = affiliated_bank_edit.text.toString().trim()
            val mobile = bank_mobile_edit.text.toString().trim()
            // Fields are trimmed first, so a field of only spaces counts as empty.
            if (TextUtils.isEmpty(holder) || TextUtils.isEmpty(number) || TextUtils.isEmpty(bank) || TextUtils.isEmpty(mobile)) {
                showToast("请填写完整的银行卡信息")
            } else {
                // Arguments go in the view model's order, number, bank, holder, mobile, not the
                // order of the fields on screen.
                viewModel.bindBankCard(number, bank, holder, mobile)
            }
        }
    }
}
