/*
 * Backs a withdrawal screen with three network calls through MineSource: submitting a withdrawal,
 * loading bank cards and checking whether a wallet password is bound. Each call is added to one
 * CompositeDisposable, does its work on the io scheduler and delivers results on the main thread.
 * Each call publishes loading, then success or error, into its own LiveData. onCleared cancels
 * every pending call together.
 */
package com.driver.www.mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.driver.www.base.HttpService
import com.driver.www.entity.Resource
import com.driver.www.mine.entity.BankCardBean
import com.driver.www.mine.repo.MineSource
import com.driver.www.webtool.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class WithdrawViewModel : ViewModel() {
    private val mineSource = MineSource(RetrofitManager.RetrofitManagerBuild.getInstance().creat(HttpService::class.java))
    /**
     * Collects every subscription so onCleared can cancel them all at once; after it is disposed,
     * anything added later is disposed immediately instead of running.
     */
    private var disposable = CompositeDisposable()
    val withdrawLd = MutableLiveData<Resource<Any>>()
    val getBankCardListLd = MutableLiveData<Resource<List<BankCardBean>>>()
    var isHaveBindWalletPwLd = MutableLiveData<Resource<Any>>()

    /**
     * Holds the last non-empty card list, so a success with an empty or null list leaves the
     * previous cards in place.
     */
    var cardList = ArrayList<BankCardBean>()
    fun withdraw(applyMoney: String, bankCardNumber: String, affiliatedBank: String, cardholder: String, accountPassword: String) {
        disposable.add(mineSource.withdraw(applyMoney, bankCardNumber, affiliatedBank, cardholder, accountPassword)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    // doOnSubscribe runs on the thread that calls withdraw, before subscribeOn
                    // moves the work to io, so setting value here requires the caller to be on the
                    // main thread.
                    withdrawLd.value = Resource.loading(null)
                }.subscribe({
                    if (it != null) {
                        if (it.isCodeSuccess()) {
                            withdrawLd.value = Resource.success(it.data, it.encrypt)
                        } else {
                            withdrawLd.value = Resource.error(it.code, it.msg)
                        }
                    }
                }, {
                    // A failure of the request itself, rather than a server error code, is
                    // reported with the fixed code "error" and a fixed message.
                    withdrawLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    fun getBankCardList() {
        disposable.add(mineSource.getBankCardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    getBankCardListLd.value = Resource.loading(null)
                }.subscribe({
                    if (it.isCodeSuccess()) {
                        val list = it.data
                        if (null != list && list.isNotEmpty()) {

                            cardList = list as ArrayList<BankCardBean>
                        }
                        // Observers still receive the raw data, so an empty list reaches the UI as
                        // a success while cardList keeps its old contents.
                        getBankCardListLd.value = Resource.success(it.data, it.encrypt)
                    } else {
                        getBankCardListLd.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    Log.e("WithdrawViewModel", it.toString())
                    getBankCardListLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    fun isHaveBindWalletPw() {
        disposable.add(mineSource.isHaveBindWalletPw()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    isHaveBindWalletPwLd.value = Resource.loading(null)
                }.subscribe({
                    if (it.isCodeSuccess()) {
                        isHaveBindWalletPwLd.value = Resource.success(it.data, it.encrypt)
                    } else {
                        isHaveBindWalletPwLd.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    Log.e("WithdrawViewModel", it.toString())
                    isHaveBindWalletPwLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    override fun onCleared() {
        super.onCleared()
        // CompositeDisposable.dispose is itself idempotent, so this check only skips a repeated
        // call.
        if (!disposable.isDisposed) {
            disposable.dispose()
        }
    }
}
