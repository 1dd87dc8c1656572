/*
 * Drives the exception-report screen. getExType loads the exception-type dictionary, uploadImg
 * sends a photo, and uploadEx submits the report. Each request runs on the io scheduler, returns
 * to the main thread, and publishes to its own LiveData. uploadEx takes the photo as a string
 * argument; nothing here links it to the imgLiveData result. All subscriptions share one
 * CompositeDisposable that onCleared disposes.
 */
package com.driver.www.homepage.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.driver.www.base.HttpService;
import com.driver.www.entity.ExceptionType;
import com.driver.www.entity.Resource;
import com.driver.www.homepage.repo.HomePageSource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.util.Property;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadExceptionViewModel extends ViewModel {

    private HomePageSource homePageSource = new HomePageSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    /**
     * Receives loading, then either the type list from the server or its code and message.
     */
    public MutableLiveData<Resource<List<ExceptionType>>> getExTypeLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<ImageBean>> imgLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> upExLiveData = new MutableLiveData<>();


    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Must run on the main thread, since its loading update happens in doOnSubscribe on the
     * calling thread.
     */
    public void getExType(){
        compositeDisposable.add(homePageSource.getExceptionTypeList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> getExTypeLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    if (s.code.equals(Property.SUCCESSCODE)){
                        getExTypeLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        getExTypeLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{getExTypeLiveData.setValue(Resource.error("error",null));}));
    }

    public void uploadImg(String path){
        // The file is read only when OkHttp writes the body, so a bad path surfaces through the
        // error callback below.
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/jpg"), new File(path));
        compositeDisposable.add(homePageSource.uploadImage(photoRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> imgLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    if (s.code.equals(Property.SUCCESSCODE)){
                        imgLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        imgLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{
                    Log.e("RegisterViewModel",e.toString());
                    imgLiveData.setValue(Resource.error("error","网络连接失败"));
                }));
    }

    /**
     * There is no doOnSubscribe step, so upExLiveData never gets a loading state, only the final
     * success or error. Because nothing is set at subscription time, calling this off the main
     * thread does not hit setValue.
     */
    public void uploadEx(String phone , String IMEI , String token, String dirverId,  String waybill,String exceptionType,String exceptionContent, String reportingPosition,String photo){
        compositeDisposable.add(homePageSource.uploadEx(phone,IMEI,token,dirverId,waybill, exceptionType, exceptionContent, reportingPosition, photo)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe((s)->{
                    if (s.code.equals(Property.SUCCESSCODE)){
                        upExLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        upExLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{
                    // Uses the same log tag and fixed failure text as uploadImg, so both error
                    // paths look identical to observers.
                    Log.e("RegisterViewModel",e.toString());
                    upExLiveData.setValue(Resource.error("error","网络连接失败"));
                }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposed without an isDisposed check; in RxJava, disposing an already disposed
        // CompositeDisposable has no further effect.
        compositeDisposable.dispose();
    }
}
