/*
 * Exposes the home screen's network calls as LiveData. Each public method subscribes to the
 * matching HomePageSource Flowable on the io scheduler, delivers on the main thread, and publishes
 * a loading, success or error Resource to its own MutableLiveData. Every subscription goes into
 * one CompositeDisposable that onCleared disposes, so replies arriving later are dropped.
 * getWayBillStatus and refrsh hit the same endpoint but write to separate LiveData, so observers
 * of one never see the other's states.
 */
package com.driver.www.homepage.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.driver.www.base.HttpService;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Resource;
import com.driver.www.homepage.repo.HomePageSource;
import com.driver.www.util.Property;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HomePageViewModel extends ViewModel {

    /**
     * Each ViewModel builds its own HomePageSource over the HttpService obtained from
     * RetrofitManager's single instance.
     */
    private HomePageSource homePageSource = new HomePageSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    public MutableLiveData<Resource<List<OrderInfo>>> waybillStatusLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<List<OrderInfo>>> refreshLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> changeOrderStatusLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> uploadLocationLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> changeDriverLiveData = new MutableLiveData<>();
    /**
     * Holds every in-flight subscription. After it is disposed, RxJava disposes anything added to
     * it at once, so calls made after onCleared never deliver.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Must be called on the main thread. subscribeOn moves only the upstream work, so
     * doOnSubscribe runs on the caller's thread, and LiveData.setValue throws on any other thread.
     */
    public void getWayBillStatus(String phone, String IMEI, String token, String dirverId){
        compositeDisposable.add(homePageSource.getWayBillStatus(phone,IMEI,token,dirverId)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe((subscription)-> waybillStatusLiveData.setValue(Resource.loading(null)))
        .subscribe((s)->{
            // A success code alone is not enough. Null data is published as an error carrying the
            // server's code and message. An empty list becomes success with null data and 0 as the
            // second argument: for example, code success with data [] gives
            // Resource.success(null,0), so observers see null rather than an empty list.
            if (Property.SUCCESSCODE.equals(s.code)){
                if (s.data != null){
                    if (s.data.size() > 0){
                        waybillStatusLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        waybillStatusLiveData.setValue(Resource.success(null,0));
                    }
                }else {
                    waybillStatusLiveData.setValue(Resource.error(s.code,s.msg));
                }
            }else {
                waybillStatusLiveData.setValue(Resource.error(s.code,s.msg));
            }
        },(e)->{waybillStatusLiveData.setValue(Resource.error("error",null));}));
    }

    /**
     * Uses the same request and branching as getWayBillStatus, but tests success with
     * s.isCodeSuccess() and writes to refreshLiveData; it has the same main-thread precondition.
     */
    public void refrsh(String phone, String IMEI, String token, String dirverId){
        compositeDisposable.add(homePageSource.getWayBillStatus(phone,IMEI,token,dirverId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> refreshLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    if (s.isCodeSuccess()){
                        if (s.data != null){
                            if (s.data.size() > 0){
                                refreshLiveData.setValue(Resource.success(s.data,s.encrypt));
                            }else {
                                refreshLiveData.setValue(Resource.success(null,0));
                            }
                        }else {
                            refreshLiveData.setValue(Resource.error(s.code,s.msg));
                        }
                    }else {
                        refreshLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{refreshLiveData.setValue(Resource.error("error",null));}));
    }

    public void uploadLocation(String phone, String IMEI, String token, String dirverId, String locationInfo, String locationType){
        compositeDisposable.add(homePageSource.uploadLocation(phone,IMEI,token,dirverId,locationInfo,locationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> uploadLocationLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    // There is no data check here: any success code publishes s.data as received,
                    // even when it is null.
                    if (s.isCodeSuccess()){
                        uploadLocationLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        uploadLocationLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{uploadLocationLiveData.setValue(Resource.error("error",null));}));
    }

    public void changeOrderStatus(String phone, String IMEI, String token, String dirverId){
        compositeDisposable.add(homePageSource.changeOrderStatus(phone,IMEI,token,dirverId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> changeOrderStatusLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    // Success publishes whatever data the server returned; any other code forwards
                    // the server's code and message unchanged.
                    if (s.isCodeSuccess()){
                        changeOrderStatusLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        changeOrderStatusLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{changeOrderStatusLiveData.setValue(Resource.error("error",null));}));
    }
    public void changeDriver(String phone, String IMEI, String token, String dirverId, String locationInfo, String locationType){
        compositeDisposable.add(homePageSource.changeDriver(phone,IMEI,token,dirverId,locationInfo,locationType)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> changeDriverLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    // Follows the same success and error mapping as uploadLocation, but reports to
                    // changeDriverLiveData.
                    if (s.isCodeSuccess()){
                        changeDriverLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        changeDriverLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{changeDriverLiveData.setValue(Resource.error("error",null));}));
    }


    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels pending requests, so their callbacks never call setValue on LiveData
        // that belongs to a cleared ViewModel.
        if (!compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
    }
}
