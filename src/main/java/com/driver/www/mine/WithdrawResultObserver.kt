/*
 * Turns the states of the withdrawal request into feedback on WithdrawActivity. Loading shows the
 * dialog, and an error toasts the message and shows a failure dialog. Success shows a success
 * dialog, and dismissing it closes the activity with RESULT_OK.
 */
package com.driver.www.mine

import android.app.Activity
import android.arch.lifecycle.Observer

import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Resource
import com.driver.www.entity.Status

internal class WithdrawResultObserver(val activity : WithdrawActivity): Observer<Resource<Any>> {

    override fun onChanged(it: Resource<Any>?) {
        it?.run {
            when(this.status) {
                Status.ERROR -> {
                    // The message carried by the Resource is toasted first, then the generic
                    // failure dialog follows.
                    activity.showToast(this.msg)
                    activity.setDialogFailed("提现失败")
                }

                Status.LOADING -> activity.showLoadingDialog()

                Status.SUCCESS -> activity.setDialogSuccess("提现成功",
                    object : LoadingDialog.OnAnimEndListener {
                    override fun onDismiss(dialog: LoadingDialog?) {
                        // The result is set before finish so the calling screen receives
                        // RESULT_OK.
                        activity.setResult(Activity.RESULT_OK)
                        activity.finish()
                    }

                    override fun onAnimEnd(dialog: LoadingDialog?) {

                    }

                })
            }
        }
    }
}
