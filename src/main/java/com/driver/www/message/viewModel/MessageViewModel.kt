/*
 * Loads personal and system message lists through MessageSource, which wraps the Retrofit
 * HttpService, and publishes each result as a Resource on LiveData. Each of the six request
 * methods runs its call on the IO scheduler, switches to the main thread, and writes a success,
 * server error or network failure to its own LiveData. Initial load, refresh and load-more results
 * therefore never share a stream. Just the two initial-load methods post a loading state first.
 * Every subscription joins one CompositeDisposable, which onCleared disposes.
 */
package com.driver.www.message.viewModel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.driver.www.base.HttpService
import com.driver.www.entity.Resource
import com.driver.www.message.entity.MessageBean
import com.driver.www.message.repo.MessageSource
import com.driver.www.util.Property
import com.driver.www.webtool.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

class MessageViewModel : ViewModel() {

    /**
     * Built once per ViewModel from the shared Retrofit manager's HttpService, and used by every
     * request method below.
     */
    private val messageSource =
        MessageSource(RetrofitManager.RetrofitManagerBuild.getInstance().creat(HttpService::class.java))

    /**
     * Collects all request subscriptions so onCleared can cancel them together, stopping late
     * results from writing to LiveData after the ViewModel is cleared.
     */
    private var disposable = CompositeDisposable()

    /**
     * Initial personal list: receives loading, then either success or error.
     */
    val peMessageLd = MutableLiveData<Resource<List<MessageBean>>>()

    /**
     * Personal refresh results; no loading state is posted here.
     */
    val refPeMessageLd = MutableLiveData<Resource<List<MessageBean>>>()

    /**
     * Personal load-more results, kept apart so an observer can tell them from initial or refresh
     * data.
     */
    val loadMorePeMessageLd = MutableLiveData<Resource<List<MessageBean>>>()

    /**
     * System-message counterparts of the three personal streams follow.
     */
    val sysMessageLd = MutableLiveData<Resource<List<MessageBean>>>()

    val refSysMessageLd = MutableLiveData<Resource<List<MessageBean>>>()

    val loadMoreSysMessageLd = MutableLiveData<Resource<List<MessageBean>>>()


    /**
     * pageIndex goes unchanged to getPersonalMessage; the result lands on peMessageLd.
     */
    fun getPeMessageList(pageIndex: Int) {
        disposable.add(
                messageSource.getPersonalMessage(pageIndex)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            // doOnSubscribe runs on the thread that calls this method, and
                            // setValue needs the main thread, so callers must invoke it from the
                            // main thread.
                            peMessageLd.value = Resource.loading(null)
                        }
                        .subscribe({
                            // Any code other than Property.SUCCESSCODE becomes an error carrying
                            // the server's own code and message. On success, the encrypt flag
                            // travels with the data.
                            if (Property.SUCCESSCODE == it.code) {
                                peMessageLd.value = Resource.success(it.data, it.encrypt)
                            } else {
                                peMessageLd.value = Resource.error(it.code, it.msg)
                            }


                        }, {
                            // Thrown failures, such as an unreachable server, all map to the fixed
                            // code "error" with a network-failure message, losing the original
                            // exception.
                            peMessageLd.value = Resource.error("error", "网络连接失败")
                        })

        )

    }


    /**
     * Same request as getPeMessageList but without the loading emission, writing to
     * refPeMessageLd.
     */
    fun refPeMessageList(pageIndex: Int) {
        disposable.add(
                messageSource.getPersonalMessage(pageIndex)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (Property.SUCCESSCODE == it.code) {
                                refPeMessageLd.value = Resource.success(it.data, it.encrypt)
                            } else {
                                refPeMessageLd.value = Resource.error(it.code, it.msg)
                            }
                        }, {
                            refPeMessageLd.value = Resource.error("error", "网络连接失败")
                        })

        )
    }

    fun loadMorePeMessageList(pageIndex: Int) {
        // Logs the requested page at error level under a fixed tag before the request starts.
        Log.e("*---**", pageIndex.toString())
        disposable.add(
                messageSource.getPersonalMessage(pageIndex)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (Property.SUCCESSCODE == it.code) {
                                loadMorePeMessageLd.value = Resource.success(it.data, it.encrypt)
                            } else {
                                loadMorePeMessageLd.value = Resource.error(it.code, it.msg)
                            }
                        }, {
                            loadMorePeMessageLd.value = Resource.error("error", "网络连接失败")
                        })

        )

    }

    /**
     * index is forwarded to getSystemMessageList; the result arrives on sysMessageLd.
     */
    fun getSysMessageList(index: Int) {
        disposable.add(
                messageSource.getSystemMessageList(index)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .doOnSubscribe {
                            // Main-thread precondition as in getPeMessageList.
                            sysMessageLd.value = Resource.loading(null)
                        }
                        .subscribe({
                            if (Property.SUCCESSCODE == it.code) {
                                sysMessageLd.value = Resource.success(it.data, it.encrypt)
                            } else {
                                sysMessageLd.value = Resource.error(it.code, it.msg)
                            }


                        }, {
                            sysMessageLd.value = Resource.error("error", "网络连接失败")
                        })

        )

    }


    /**
     * System refresh: no loading state, result on refSysMessageLd.
     */
    fun refSysMessageList(index: Int) {
        disposable.add(
                messageSource.getSystemMessageList(index)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (Property.SUCCESSCODE == it.code) {
                                refSysMessageLd.value = Resource.success(it.data, it.encrypt)
                            } else {
                                refSysMessageLd.value = Resource.error(it.code, it.msg)
                            }
                        }, {
                            refSysMessageLd.value = Resource.error("error", "网络连接失败")
                        })

        )
    }

    /**
     * System load-more, result on loadMoreSysMessageLd.
     */
    fun loadMoreSysMessageList(index: Int) {
        disposable.add(
                messageSource.getSystemMessageList(index)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe({
                            if (Property.SUCCESSCODE == it.code) {
                                loadMoreSysMessageLd.value = Resource.success(it.data, it.encrypt)
                            } else {
                                loadMoreSysMessageLd.value = Resource.error(it.code, it.msg)
                            }
                        }, {
                            loadMoreSysMessageLd.value = Resource.error("error", "网络连接失败")
                        })

        )
    }

    override fun onCleared() {
        super.onCleared()
        // Once disposed, a CompositeDisposable disposes anything added later at once, so requests
        // started after this point never deliver.
        if (!disposable.isDisposed) {
            disposable.dispose()
            disposable.clear()
        }
    }

}
