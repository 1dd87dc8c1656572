/*
 * Shows the withdrawal screen, registers observers on WithdrawViewModel, then requests the card
 * list and whether a wallet password exists. The withdraw button checks the entered amount and
 * opens the password input fragment. withdraw(pw) sends the amount, the selected card and the
 * password to the view model, and WithdrawResultObserver handles the outcome. bankList and
 * withdrawCard are state shared with BankCardListObserver and chooseWithdrawCard.
 */
package com.driver.www.mine

import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.text.TextUtils
import android.widget.Button
import android.widget.EditText
import android.widget.TextView

import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.mine.entity.BankCardBean
import com.driver.www.mine.viewmodel.WithdrawViewModel
import com.driver.www.util.StatusBarUtil

class WithdrawActivity : BaseActivity()  {

    lateinit var viewModel: WithdrawViewModel
    var withdrawCard: BankCardBean? = null // 当前选择的银行卡

    /**
     * Starts empty, so the withdraw button refuses until a loaded list with at least one card
     * arrives.
     */
    var bankList: List<BankCardBean> = mutableListOf()  // 银行卡列表

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_withdraw)
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)
        setTopBarLeftBackBtn()
        setTopBarTitle("提现")

        // initViewModel must run first, because initView calls the lateinit viewModel. Observers
        // are also attached before the requests that feed them are made.
        initViewModel()
        initView()
    }


    private fun initView() {
        findViewById<Button>(R.id.withdraw_btn).setOnClickListener {
            if (bankList.isEmpty()) {
                showToast("请先绑定银行卡")
                return@setOnClickListener
            }
            val withDrawAmount : String = findViewById<EditText>(R.id.withdraw_account_edit).text.toString()
            // A blank or whitespace-only amount is rejected. The trimmed text is what gets parsed
            // and passed on.
            if (TextUtils.isEmpty(withDrawAmount.trim())) {
                showToast("请输入提现金额")
                return@setOnClickListener
            }
            // Inputs such as "0" or "00" parse to zero and are rejected here.
            if (withDrawAmount.trim().toInt() == 0) {
                showToast("提现金额不能为0")
                return@setOnClickListener
            }
            // Only the trimmed amount goes to the fragment. withdraw below reads the amount again
            // from the edit text at call time.
            InutWithdrawPasswordFragment.getInstance(
                withDrawAmount.trim())
                .show(this.supportFragmentManager)
        }

        viewModel.getBankCardList()
        viewModel.isHaveBindWalletPw() // 判断是否已绑定钱包密码
    }

    /**
     * Does nothing while no card is selected. It uses the selected card's number, bank and
     * cardholder together with the trimmed field text.
     */
    fun withdraw(pw: String) {
        withdrawCard?.also {
            viewModel.withdraw(
                findViewById<EditText>(R.id.withdraw_account_edit).text.toString().trim(),
                it.bankCardNumber, it.affiliatedBank, it.cardholder, pw
            )
        }
    }

    @SuppressLint("SetTextI18n")
    fun initViewModel() {
        viewModel = ViewModelProviders.of(this).get(WithdrawViewModel::class.java)

        viewModel.getBankCardListLd.observe(this, BankCardListObserver(this))
        viewModel.withdrawLd.observe(this, WithdrawResultObserver(this))
        // 未设置提现密码时，先去设置
        viewModel.isHaveBindWalletPwLd.observe(this, android.arch.lifecycle.Observer {
            // Only a successful answer whose data is not "1" sends the user to password setup.
            // Errors and loading states are ignored.
            if (it?.status == com.driver.www.entity.Status.SUCCESS && it.data != "1") {
                showToast("请先设置提现密码")
                startActivity(android.content.Intent(this, SetWalletPassWordActivity::class.java))
            }
        })
    }

    @SuppressLint("SetTextI18n")
    fun chooseWithdrawCard(position: Int){

        // position must index into bankList. The label uses the same bank-plus-last-four format as
        // BankCardListObserver.
        withdrawCard = bankList[position]
        findViewById<TextView>(R.id.bank_card_info_tv).text = bankList[position].affiliatedBank +
                "(" + bankList[position].bankCardNumber.substring(bankList[position].bankCardNumber.length - 4, bankList[position].bankCardNumber.length) + ")"
    }
}
