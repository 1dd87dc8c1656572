/*
 * Backs the registration screen with a code request and a registration request. Each runs on the
 * IO scheduler, delivers on the main thread, and publishes loading, success or error to its own
 * LiveData. Success is decided by comparing the reply's code with Property.SUCCESSCODE: other
 * codes become errors carrying the server's message, and thrown failures become errors with the
 * code "error". A successful registration yields a Resource<UserInfoBean>, while the code request
 * carries an untyped payload.
 */
package com.driver.www.login.viewModel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.UserInfoBean;
import com.driver.www.login.repo.LoginSource;
import com.driver.www.util.Property;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

/**
 * Registration flow: a code request tagged for registration, then submission of the account with
 * the device IMEI, code and password.
 */
public class RegisterViewModel extends ViewModel {
    private LoginSource loginSource = new LoginSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    /**
     * disposable holds the registration request and codeDisposable the code request; onCleared
     * releases both.
     */
    private Disposable disposable,codeDisposable;
    public MutableLiveData<Resource<UserInfoBean>> registerLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> codeLiveData = new MutableLiveData<>();

    public void register(String account,String imei,String code,String password){
        // Because doOnSubscribe sits after observeOn, it fires on the calling thread as soon as
        // subscribe runs. The loading state is therefore set before any network work starts, and
        // the caller must be on the main thread.
        disposable = loginSource.register(account,imei,code,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        registerLiveData.setValue(Resource.loading(null));
                    }
                })
                .subscribe(new Consumer<Resource<UserInfoBean>>() {
                    @Override
                    public void accept(Resource<UserInfoBean> result) throws Exception {
                        // A null code in the reply throws inside this consumer, and RxJava passes
                        // that exception to the error consumer below.
                        if (result.code.equals(Property.SUCCESSCODE)){
                            registerLiveData.setValue(Resource.success(result.data,result.encrypt));
                        }else {
                            registerLiveData.setValue(Resource.error(result.code,result.msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Registration failures are logged, and the throwable's text becomes the
                        // error message, unlike getRegisterCode, which reports a fixed
                        // network-failure text.
                        Log.e("RegisterViewModel",throwable.toString());
                        registerLiveData.setValue(Resource.error("error",throwable.toString()));
                    }
                });
    }


    public void getRegisterCode(String account,String imei){
        // Tagged for registration, distinct from the login and forgotten-password tags sent
        // through the same LoginSource method.
        codeDisposable = loginSource.getSecurityCode(account, imei,"LSM_APP_REGIST")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        codeLiveData.setValue(Resource.loading(null));
                    }
                })
                .subscribe(new Consumer<Resource<Object>>() {
                    @Override
                    public void accept(Resource<Object> result) throws Exception {
                        if (result.code.equals(Property.SUCCESSCODE)){
                            codeLiveData.setValue(Resource.success(result.data,result.encrypt));
                        }else {
                            codeLiveData.setValue(Resource.error(result.code,result.msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        codeLiveData.setValue(Resource.error("error","网络连接失败"));
                    }
                });
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Null means that request was never started; disposing cancels in-flight work so no
        // callback sets LiveData after clearing.
        if (disposable!=null){
            disposable.dispose();
            disposable = null;
        }
        if (codeDisposable != null){
            codeDisposable.dispose();
            codeDisposable = null;
        }
    }
}
