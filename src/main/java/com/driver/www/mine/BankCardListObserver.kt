/*
 * Reacts to the bank-card list LiveData for WithdrawActivity and maps each Resource status onto
 * the activity's loading dialog. On success it stores the list in the activity, makes the card
 * label open the card picker, and preselects the first card by showing its bank name and last four
 * digits. On an error caused by an invalid token, dismissing the failure dialog logs the user out.
 */
package com.driver.www.mine

import android.arch.lifecycle.Observer
import android.widget.TextView

import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Resource
import com.driver.www.entity.Status
import com.driver.www.mine.entity.BankCardBean

internal class BankCardListObserver(val activity: WithdrawActivity): Observer<Resource<List<BankCardBean>>> {

    override fun onChanged(it: Resource<List<BankCardBean>>?) {
        it?.run {
            when(this.status) {
                Status.ERROR ->{
                    // An expired token gets a listener whose onDismiss calls confirmLogout. Other
                    // errors only show a generic load-failure dialog.
                    if (this.isTokenInvalid()){
                        activity.setDialogFailed("账号过期，请重新登录", object :
                            LoadingDialog.OnAnimEndListener {
                            override fun onDismiss(dialog: LoadingDialog?) {
                                MyApplication.getInstance().confirmLogout()
                            }

                            override fun onAnimEnd(dialog: LoadingDialog?) {

                            }
                        } )
                    }else{
                        activity.setDialogFailed("加载失败")
                    }
                }
                Status.LOADING -> activity.showLoadingDialog()
                Status.SUCCESS -> {
                    activity.setDialogSuccess("加载成功")
                    // Null data leaves the activity's previous list and selection untouched.
                    this.data?.run {
                        // bankList is assigned before the empty check, so the withdraw button's
                        // own empty check in WithdrawActivity also sees an empty result.
                        activity.bankList = this
                        if (this.isEmpty()) {
                            activity.showToast("请先绑定银行卡")
                            // Because run is inline, this return leaves onChanged itself, so for
                            // an empty list no click listener is attached and withdrawCard stays
                            // as it was.
                            return
                        }
                        activity.findViewById<TextView>(R.id.bank_card_info_tv).setOnClickListener {
                            SelectBankCardFragment.getInstance().show(activity.supportFragmentManager)
                        }
                        // The label is the bank name plus the card number's last four characters,
                        // e.g. bank "X" with a number ending 1234 gives "X(1234)".
                        activity.findViewById<TextView>(R.id.bank_card_info_tv).text =
                            this[0].affiliatedBank + "(" +
                                    this[0].bankCardNumber.substring(this[0].bankCardNumber.length - 4, this[0].bankCardNumber.length) + ")"

                        // The first card is the default selection until chooseWithdrawCard
                        // replaces it.
                        activity.withdrawCard = this[0]
                    }
                }
            }
        }
    }
}
