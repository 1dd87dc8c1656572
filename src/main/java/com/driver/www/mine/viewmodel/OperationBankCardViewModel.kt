/*
 * Sends a request to bind a bank card and reports its progress and outcome through one LiveData.
 * bindBankCard runs the MineSource call on the IO scheduler and switches back to the main thread.
 * It sets bindCardLd to loading, then to success or error. The subscription is held in a
 * CompositeDisposable that onCleared disposes.
 */
package com.driver.www.mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.util.Log

import com.driver.www.base.HttpService
import com.driver.www.entity.Resource
import com.driver.www.mine.repo.MineSource
import com.driver.www.util.Property
import com.driver.www.webtool.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

/**
 * 新增运营银行卡
 */
class OperationBankCardViewModel : MineViewModel() {

    private val TAG = OperationBankCardViewModel::class.java.simpleName
    private val mineSource = MineSource(RetrofitManager.RetrofitManagerBuild.instance.creat(HttpService::class.java))

    private var disposable = CompositeDisposable()

    val bindCardLd = MutableLiveData<Resource<Any>>()
    /**
     * Must be called on the main thread. doOnSubscribe runs on the subscribing thread, not the IO
     * one, and setting a LiveData value off the main thread throws.
     */
    fun bindBankCard(bankCardNum: String, affiliatedBank: String,
                     cardholder: String, bankMobileNumber: String) {
        disposable.add(mineSource.bindBankCard(bankCardNum, affiliatedBank, cardholder, bankMobileNumber)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    bindCardLd.value = Resource.loading(null)
                }
                .subscribe({
                    when(Property.SUCCESSCODE == it.code){
                        // Success carries null data and 0, so observers get nothing from the
                        // server reply beyond the fact that the code matched.
                        true -> bindCardLd.value = Resource.success(null, 0)
                        false -> bindCardLd.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    // Network or parsing failures land here and are reported with the fixed code
                    // "error" instead of a server code.
                    Log.e(TAG, it.toString())
                    bindCardLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    override fun onCleared() {
        super.onCleared()
        if(!disposable.isDisposed)
            disposable.dispose()
    }
}
