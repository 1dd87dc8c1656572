/*
 * Drives the login screen with three independent requests: fetching a login verification code,
 * logging in with that code, and logging in with a password. Each request is subscribed on the IO
 * scheduler, observed on the main thread, and reports to its own LiveData, first as loading and
 * then as success when the server code equals Property.SUCCESSCODE, or as error otherwise. The two
 * login paths publish Resource<UserInfoBean>, while the code request publishes Resource<Object>.
 * After a thrown failure the error message differs by request: null, a fixed network-failure text,
 * or the throwable's text. onCleared disposes any subscriptions still held.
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

public class LoginViewModel extends ViewModel {
    private LoginSource loginSource = new LoginSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    /**
     * One LiveData per request lets the screen observe each request's loading, success and error
     * states separately.
     */
    public MutableLiveData<Resource<Object>> codeLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<UserInfoBean>> codeLoginLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<UserInfoBean>> passwordLoginLiveData = new MutableLiveData<>();

    private Disposable codeDisposable,codeLoginDisposable,passwordLoginDisposable;

    public void getSecurityCode(String account,String imei){
        // This is the same code fetch the other view models make, but tagged for login. The
        // loading value is set synchronously on the caller's thread during subscribe, so this
        // method must be called from the main thread.
        codeDisposable = loginSource.getSecurityCode(account,imei,"LSM_APP_LOGIN")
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
                        // Non-success server codes are published as errors with the server's code
                        // and message rather than raised as exceptions.
                        if (result.code.equals(Property.SUCCESSCODE)){
                            codeLiveData.setValue(Resource.success(result.data,result.encrypt));
                        }else {
                            codeLiveData.setValue(Resource.error(result.code,result.msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Unlike the two login requests, a thrown failure here publishes a null
                        // message, so observers of codeLiveData cannot assume a message is
                        // present.
                        codeLiveData.setValue(Resource.error("error",null));
                    }
                });
    }

    public void serviceCodeLogin(String account,String imei,String securityCode){
        // securityCode is passed straight through; nothing here checks that getSecurityCode was
        // called first.
        codeLoginDisposable = loginSource.securityCodeLogin(account,imei,securityCode).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        codeLoginLiveData.setValue(Resource.loading(null));
                    }
                })
                .subscribe(new Consumer<Resource<UserInfoBean>>() {
                    @Override
                    public void accept(Resource<UserInfoBean> result) throws Exception {
                        // Logs every server reply at error level, successes included, before
                        // branching on its code.
                        Log.e("LoginViewModel",result.toString());
                        if (result.code.equals(Property.SUCCESSCODE)){
                            // On success, the reply's UserInfoBean and encrypt value are passed on
                            // unchanged.
                            codeLoginLiveData.setValue(Resource.success(result.data, result.encrypt));
                        }else {
                            codeLoginLiveData.setValue(Resource.error(result.code,result.msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("LoginViewModel",throwable.toString());
                        codeLoginLiveData.setValue(Resource.error("error","网络连接失败"));
                    }
                });
    }

    public void passwordLogin(String account,String imei,String password){
        // Same shape as serviceCodeLogin, but it authenticates with a password and publishes to
        // its own LiveData.
        passwordLoginDisposable = loginSource.passwordLogin(account,imei,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        passwordLoginLiveData.setValue(Resource.loading(null));
                    }
                })
                .subscribe(new Consumer<Resource<UserInfoBean>>() {
                    @Override
                    public void accept(Resource<UserInfoBean> result) throws Exception {
                        Log.e("LoginViewModel",result.toString());
                        if (result.code.equals(Property.SUCCESSCODE)){
                            passwordLoginLiveData.setValue(Resource.success(result.data, result.encrypt));
                        }else {
                            passwordLoginLiveData.setValue(Resource.error(result.code,result.msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        Log.e("LoginViewModel",throwable.toString());
                        // The error message here is the throwable's text, so the screen sees the
                        // exception class and detail rather than a fixed string.
                        passwordLoginLiveData.setValue(Resource.error("error",throwable.toString()));
                    }
                });

    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Each null check covers a request that was never started. Disposal stops late replies
        // from touching LiveData once the ViewModel is cleared.
        if (codeDisposable!=null){
            codeDisposable.dispose();
            codeDisposable = null;
        }
        if (codeLoginDisposable != null){
            codeLoginDisposable.dispose();
            codeLoginDisposable = null;
        }
        if (passwordLoginDisposable != null){
            passwordLoginDisposable.dispose();
            passwordLoginDisposable = null;
        }
    }
}
