/*
 * Built through getInstance, which stores the amount in the arguments so it survives the fragment
 * being recreated; initView reads it back for the amount line. Confirm hands a six-character
 * password to the host's withdraw and closes; anything shorter or longer keeps the dialog open
 * with a toast.
 */
package com.driver.www.mine

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View

import com.driver.www.R
import com.driver.www.base.BaseDialogFragment
import kotlinx.android.synthetic.main.fragment_input_withdraw_password.view.*

/**
 * Bottom dialog of a withdrawal: shows the amount and takes the six-digit wallet password, which
 * WithdrawActivity.withdraw sends.
 */
class InutWithdrawPasswordFragment : BaseDialogFragment() {

    @SuppressLint("InflateParams", "SetTextI18n")
    override fun initView(): View {
        setGravity(Gravity.BOTTOM)
        val contentView = LayoutInflater.from(context).inflate(R.layout.fragment_input_withdraw_password, null)
        contentView.withdraw_amount_tv.text = "提现金额：¥" + arguments?.getString(AMOUNT)
        contentView.cancel_tv.setOnClickListener { dismiss() }
        contentView.confirm_pw_btn.setOnClickListener {
            val pw = contentView.pswView.passWord
            // Only WithdrawActivity may host this dialog; with any other host the cast throws when
            // confirm is tapped.
            val host = activity as WithdrawActivity
            // Length is the only check made here; a four-character password, for example, only
            // shows the toast.
            if (pw.length == 6) {
                host.withdraw(pw)
                dismiss()
            } else {
                host.showToast("请输入六位密码")
            }
        }
        return contentView
    }

    override fun hasPadding(): Boolean {
        return false
    }

    companion object {
        private const val AMOUNT = "amount"

        fun getInstance(amount: String): InutWithdrawPasswordFragment {
            val fragment = InutWithdrawPasswordFragment()
            fragment.arguments = Bundle().apply { putString(AMOUNT, amount) }
            return fragment
        }
    }
}
