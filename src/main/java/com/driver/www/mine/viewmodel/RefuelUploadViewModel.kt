/*
 * Uploads a refuel photo and a refuel record, each through its own request and its own LiveData.
 * Both methods take the same path: the MineSource call runs on the IO scheduler and results return
 * on the main thread. The LiveData moves from loading to either success, carrying the reply's data
 * and encrypt fields, or error, carrying the server code and message. The two calls share only the
 * CompositeDisposable, which onCleared disposes to drop any request still in flight.
 */
package com.driver.www.mine.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.util.Log

import com.driver.www.base.HttpService
import com.driver.www.entity.Resource
import com.driver.www.login.entity.ImageBean
import com.driver.www.mine.repo.MineSource
import com.driver.www.util.Property
import com.driver.www.webtool.RetrofitManager

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * 加油记录：上传图片，上传加油数据
 */
class RefuelUploadViewModel : ViewModel() {

    private val mTAG = RefuelUploadViewModel::class.java.simpleName
    private var disposable = CompositeDisposable()

    private val mineSource: MineSource = MineSource(RetrofitManager.RetrofitManagerBuild.instance.creat(HttpService::class.java))

    //上传图片
    var imgLiveData = MutableLiveData<Resource<ImageBean>>()
    fun uploadImg(imagePath: String) {
        // OkHttp reads the file only when the body is written during the request on the IO thread.
        // A missing or unreadable path therefore surfaces in the error callback, not at this line.
        val requestBody: RequestBody = RequestBody.create(MediaType.parse("image/jpg"), File(imagePath))
        disposable.add(mineSource.uploadImage(requestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    imgLiveData.value = Resource.loading(null)
                }
                .subscribe({
                    // Any code other than Property.SUCCESSCODE becomes an error carrying the
                    // server's code and message, even if data is present.
                    when(Property.SUCCESSCODE == it.code){
                        true -> imgLiveData.value = Resource.success(it.data, it.encrypt)
                        false -> imgLiveData.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    Log.e(mTAG, it.toString())
                    imgLiveData.value = Resource.error("error", "网络连接失败")
                }))
    }

    //上传加油数据
    var refuelUploadLd = MutableLiveData<Resource<Any>>()
    fun refuelUpload(reportUnitPrice: String, reportingFuelVolume: String, amountReported: String,
                     reportinglatlonLocation: String, reportingLocation: String, photoAttachment: String,
                     actualUnitPrice: String, actualRefuelingCapacity: String, actualAmount: String,
                     identification: Int) {
        // Arguments are positional and nine of them are Strings, so swapping two still compiles.
        // The order must match mineSource.refuelUpload exactly.
        disposable.add(mineSource.refuelUpload(
                reportUnitPrice,
                reportingFuelVolume,
                amountReported,
                reportinglatlonLocation,
                reportingLocation,
                photoAttachment,
                actualUnitPrice,
                actualRefuelingCapacity,
                actualAmount,
                identification)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe {
                    refuelUploadLd.value = Resource.loading(null)
                }
                .subscribe({
                    when(Property.SUCCESSCODE == it.code){
                        true -> refuelUploadLd.value = Resource.success(it.data, it.encrypt)
                        false -> refuelUploadLd.value = Resource.error(it.code, it.msg)
                    }
                }, {
                    Log.e(mTAG, it.toString())
                    refuelUploadLd.value = Resource.error("error", "网络连接失败")
                }))
    }

    /**
     * Disposing cancels pending uploads, so their callbacks stop writing to the LiveData once the
     * ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        if(!disposable.isDisposed)
            disposable.dispose()
    }
}
