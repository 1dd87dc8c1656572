/*
 * Sets, checks and changes the wallet password, each operation with its own request and LiveData.
 * Every method runs a MineSource call on the IO scheduler, observes on the main thread and emits
 * loading first. It then chooses success or error from the reply's isCodeSuccess flag. All
 * subscriptions go into one CompositeDisposable that onCleared disposes. Callers must invoke the
 * methods on the main thread, because the loading value is set during subscription on the caller's
 * thread.
 */
package com.driver.www.mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.driver.www.base.HttpService
import com.driver.www.entity.Resource
import com.driver.www.mine.repo.MineSource
import com.driver.www.webtool.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * 设置/修改钱包密码
 */
class WalletPasswordViewModel : MineViewModel() {

    private val TAG = WalletPasswordViewModel::class.java.simpleName
    private val mineSource = MineSource(RetrofitManager.RetrofitManagerBuild.instance.creat(HttpService::class.java))

    private var disposable = CompositeDisposable()

    val setWalletPassWordLd = MutableLiveData<Resource<Any>>()
    fun setWalletPassWord(password: String) {
        disposable.add(mineSource.setWalletPassword(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    setWalletPassWordLd.value = Resource.loading(null)
                }
                .subscribe({
                    // A null reply is skipped, leaving the LiveData at loading with no final
                    // state.
                    it?.let {
                        when(it.isCodeSuccess){
                            true -> setWalletPassWordLd.value = Resource.success(it.data, it.encrypt)
                            false -> setWalletPassWordLd.value = Resource.error(it.code, it.msg)
                        }
                    }
                }, {
                    // Unlike the other two methods, this failure path writes no log entry and uses
                    // a different message text.
                    setWalletPassWordLd.value = Resource.error("error", "网络连接异常")
                }))
    }

    /**
     * Typed as String, so on success the reply's data is passed through unchanged for the observer
     * to interpret.
     */
    var isHaveBindWalletPwLd = MutableLiveData<Resource<String>>()
    fun isHaveBindWalletPw() {
        disposable.add(mineSource.isHaveBindWalletPw()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    isHaveBindWalletPwLd.value = Resource.loading(null)
                }
                .subscribe({
                    when(it.isCodeSuccess){
                        true -> isHaveBindWalletPwLd.value = Resource.success(it.data, it.encrypt)
                        false -> isHaveBindWalletPwLd.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    Log.e("WithdrawViewModel", it.toString())
                    isHaveBindWalletPwLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    //修改钱包密码
    var modifyWalletPwLd = MutableLiveData<Resource<Any>>()
    /**
     * Sends only the new value to mineSource.modifyPassword, the same single-argument shape as
     * setWalletPassWord. Results go to a separate LiveData, so observers of setting and of
     * changing never see each other's states.
     */
    fun modifyWalletPw(password: String) {
        disposable.add(mineSource.modifyPassword(password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    modifyWalletPwLd.value = Resource.loading(null)
                }
                .subscribe({
                    when(it.isCodeSuccess){
                        true -> modifyWalletPwLd.value = Resource.success(it.data, it.encrypt)
                        false -> modifyWalletPwLd.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    Log.e("WithdrawViewModel", it.toString())
                    modifyWalletPwLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    /**
     * isDisposed stays false until this first disposal. After it, the CompositeDisposable
     * immediately disposes anything added later.
     */
    override fun onCleared() {
        super.onCleared()
        if(!disposable.isDisposed)
            disposable.dispose()
    }
}
