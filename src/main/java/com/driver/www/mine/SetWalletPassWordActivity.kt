/*
 * Lets the user enter a six-digit withdrawal password and either set a new one or change the
 * existing one, depending on what the server says is already bound. onCreate builds the layout and
 * top bar, then calls initViewModel and initView in that order. initViewModel observes three
 * LiveData streams from WalletPasswordViewModel: set, bound-check and modify. Each stream reports
 * LOADING, SUCCESS or ERROR, and the screen shows the matching dialog. The bound-check result
 * replaces the confirm button's click handler, switching it between setting and modifying the
 * password.
 */
package com.driver.www.mine

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import com.driver.www.MyApplication
import com.driver.www.R
import com.driver.www.base.BaseActivity
import com.driver.www.customerview.LoadingDialog
import com.driver.www.entity.Status
import com.driver.www.mine.viewmodel.WalletPasswordViewModel
import com.driver.www.util.StatusBarUtil
import kotlinx.android.synthetic.main.activity_set_wallet_password.*

class SetWalletPassWordActivity : BaseActivity(){
    // Assigned in initViewModel. Any use before that throws UninitializedPropertyAccessException.
    private lateinit var viewModel:WalletPasswordViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_set_wallet_password)
        setStatusView(R.color.top_bar_blue)
        StatusBarUtil.StatusBarDarkMode(this)
        setTopBarLeftBackBtn()
        setTopBarTitle("提现密码")
        // initView calls into viewModel, so initViewModel must run first or the lateinit property
        // is still unset.
        initViewModel()
        initView()
    }

    private fun initView(){
        // This starting handler sets a new password. It stays active until a successful
        // bound-check replaces it.
        confirm_btn.setOnClickListener {
            // Only the length is checked here. For example, a five-character entry shows the toast
            // and sends no request.
            if (pswView.passWord.length==6){
                viewModel.setWalletPassWord(pswView.passWord)
            }else{
                showToast("请输入六位密码")
            }
        }
        // Starts the bound-check. Its result arrives through isHaveBindWalletPwLd, which was
        // already observed in initViewModel.
        viewModel.isHaveBindWalletPw()
    }
    fun initViewModel(){
        viewModel= ViewModelProviders.of(this).get(WalletPasswordViewModel::class.java)
        viewModel.setWalletPassWordLd.observe(this,android.arch.lifecycle.Observer {
            it?.let {
                when(it.status){
                    Status.LOADING->showLoadingDialog()
                    // When the success animation ends, the screen closes.
                    Status.SUCCESS->setDialogSuccess("密码设置成功",object : LoadingDialog.OnAnimEndListener{
                        override fun onAnimEnd(dialog: LoadingDialog?) {
                            finish()
                        }
                        override fun onDismiss(dialog: LoadingDialog?) {
                        }
                    })
                    Status.ERROR->{
                        if (it.isTokenInvalid()){
                            // For an expired token, logout runs when the dialog is dismissed, not
                            // when its animation ends.
                            setDialogFailed("账号过期，请重新登录", object : LoadingDialog.OnAnimEndListener {
                                override fun onDismiss(dialog: LoadingDialog?) {
                                    MyApplication.getInstance().confirmLogout()
                                }
                                override fun onAnimEnd(dialog: LoadingDialog?) {
                                }

                            })
                        }else{
                            // Shows the server's message as a toast and also the generic failure
                            // dialog.
                            showToast(it.msg)
                            setDialogFailed("密码设置失败")
                        }
                    }
                }
            }
        })
        viewModel.isHaveBindWalletPwLd.observe(this,android.arch.lifecycle.Observer {
            it?.let {
                when(it.status){
                    Status.SUCCESS->{
                        setDialogSuccess("加载成功")
                        // If data is null, the handler from initView stays in place, so the button
                        // keeps setting a new password.
                        it.data?.let {
                            // "1": a wallet password is already bound, so the button modifies it
                            if (it=="1"){
                                prompt_tv.text="修改提现密码"
                                confirm_btn.setOnClickListener {
                                    if (pswView.passWord.length==6){
                                        viewModel.modifyWalletPw(pswView.passWord)
                                    }else{
                                        showToast("请输入六位密码")
                                    }
                                }

                            }else{
                                // Any value other than "1", such as "0" or an empty string, is
                                // treated as not bound.
                                prompt_tv.text="设置六位提现密码"
                                // setOnClickListener replaces the previous handler, so only one
                                // action stays attached to the button.
                                confirm_btn.setOnClickListener {
                                    if (pswView.passWord.length==6){

                                        viewModel.setWalletPassWord(pswView.passWord)
                                    }else{
                                        showToast("请输入六位密码")
                                    }
                                }
                            }
                        }
                    }
                    // If the bound-check fails, the screen closes after the failure animation,
                    // because the mode is unknown.
                    Status.ERROR->setDialogFailed("加载失败",object : LoadingDialog.OnAnimEndListener{
                        override fun onAnimEnd(dialog: LoadingDialog?) {
                            finish()
                        }
                        override fun onDismiss(dialog: LoadingDialog?) {
                        }
                    })
                    Status.LOADING->showLoadingDialog()
                }
            }
        })
        viewModel.modifyWalletPwLd.observe(this,android.arch.lifecycle.Observer {
            it?.let {
                when(it.status){
                    Status.LOADING->showLoadingDialog()
                    // Unlike the set flow, a successful change closes the screen on dismiss rather
                    // than when the animation ends.
                    Status.SUCCESS->setDialogSuccess("修改成功",object : LoadingDialog.OnAnimEndListener {
                        override fun onDismiss(dialog: LoadingDialog?) {
                            finish()
                        }
                        override fun onAnimEnd(dialog: LoadingDialog?) {
                        }
                    })
                    // Errors in the modify flow never check for an expired token. They show only
                    // the failure dialog.
                    Status.ERROR->setDialogFailed("修改失败")

                }
            }
        })
    }
}
