/*
 * Runs the returned-receipt screen's two uploads. uploadImg sends a photo file as an image body
 * and publishes to imgLiveData; uploadBackBill submits the receipt fields and publishes to
 * backBillLiveData. Both post loading on subscribe, success or the server's error on reply, and a
 * fixed network-failure message on thrown errors. One CompositeDisposable tracks both and is
 * disposed in onCleared. The two calls are independent: nothing here passes the image result into
 * uploadBackBill.
 */
package com.driver.www.homepage.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.homepage.repo.HomePageSource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.util.Property;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class UploadBackBillViewModel extends ViewModel {

    private HomePageSource homePageSource = new HomePageSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    public MutableLiveData<Resource<ImageBean>> imgLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> backBillLiveData = new MutableLiveData<>();

    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    @Override
    protected void onCleared() {
        super.onCleared();
        if (!compositeDisposable.isDisposed()){
            compositeDisposable.dispose();
        }
    }

    public void uploadImg(String path){
        // The body is labelled image/jpg whatever the file holds. OkHttp reads the file only when
        // the body is written, so a missing path shows up through the error callback rather than
        // at this line.
        RequestBody photoRequestBody = RequestBody.create(MediaType.parse("image/jpg"), new File(path));
        compositeDisposable.add(homePageSource.uploadImage(photoRequestBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe((subscription)-> imgLiveData.setValue(Resource.loading(null)))
                .subscribe((s)->{
                    // Only an exact match with SUCCESSCODE counts as success; any other code is
                    // published with the server's message.
                    if (s.code.equals(Property.SUCCESSCODE)){
                        imgLiveData.setValue(Resource.success(s.data,s.encrypt));
                    }else {
                        imgLiveData.setValue(Resource.error(s.code,s.msg));
                    }
                },(e)->{
                    Log.e("RegisterViewModel",e.toString());
                    // Any thrown error maps to code "error" with the same fixed message, unlike
                    // HomePageViewModel, which sends null.
                    imgLiveData.setValue(Resource.error("error","网络连接失败"));
                }));
    }

    /**
     * Like uploadImg, this must be called on the main thread, because doOnSubscribe sets loading
     * on the caller's thread.
     */
    public void uploadBackBill(String phone , String IMEI , String token, String dirverId, String returnedReceiptEnclosure){
        compositeDisposable.add(homePageSource.uploadBackBill(phone,IMEI,token,dirverId,returnedReceiptEnclosure)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe((subscription)-> backBillLiveData.setValue(Resource.loading(null)))
        .subscribe((s)->{
            if (s.code.equals(Property.SUCCESSCODE)){
                backBillLiveData.setValue(Resource.success(s.data,s.encrypt));
            }else {
                backBillLiveData.setValue(Resource.error(s.code,s.msg));
            }
        },(e)->{
            Log.e("RegisterViewModel",e.toString());
            // Transport and parsing failures alike reach observers as the same fixed message.
            backBillLiveData.setValue(Resource.error("error","网络连接失败"));
        }));
    }
}
