/*
 * Backs the forgotten-password screen with two independent network requests: one asks the server
 * for a verification code, and the other submits the account, device IMEI, code and new password.
 * Each request is subscribed on the IO scheduler, observed on the main thread, and reports to its
 * own LiveData, first as loading and then as success or error depending on whether the server's
 * code equals Property.SUCCESSCODE. The two requests share only the LoginSource, so nothing here
 * ties their order together. onCleared disposes whichever subscriptions are still held.
 */
package com.driver.www.login.viewModel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.driver.www.base.HttpService;
import com.driver.www.entity.Resource;
import com.driver.www.login.repo.LoginSource;
import com.driver.www.util.Property;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Subscription;

public class ForgetPasswordViewModel extends ViewModel {
    /**
     * Builds its own LoginSource around the HttpService created by the shared Retrofit manager, so
     * each ViewModel instance reaches the server through a separate LoginSource.
     */
    private LoginSource loginSource = new LoginSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    /**
     * Hold the subscriptions of the latest reset and code requests so onCleared can cancel them.
     */
    private Disposable disposable,codeDisposable;
    public MutableLiveData<Resource<Object>> resetLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> codeLiveData = new MutableLiveData<>();

    public void resetPassword(String account,String imei,String code,String password){
        // The loading callback runs synchronously on the calling thread while subscribe sets up
        // the chain, before any work starts on the IO thread. resetPassword must therefore be
        // called on the main thread, where LiveData.setValue is allowed.
        disposable = loginSource.resetPassword(account,imei,code,password)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        resetLiveData.setValue(Resource.loading(null));
                    }
                })
                .subscribe(new Consumer<Resource<Object>>() {
                    @Override
                    public void accept(Resource<Object> result) throws Exception {
                        // Server-level failures arrive here as normal items, not as errors; any
                        // code other than SUCCESSCODE is published as an error carrying the
                        // server's own code and message. A null code throws here, and RxJava then
                        // routes that exception to the error consumer below.
                        if (result.code.equals(Property.SUCCESSCODE)){
                            resetLiveData.setValue(Resource.success(result.data,result.encrypt));
                        }else {
                            resetLiveData.setValue(Resource.error(result.code,result.msg));
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // Any thrown failure, such as a timeout or a parse error, is reported with
                        // the fixed code "error" and a message saying the network connection
                        // failed; the throwable itself is discarded.
                        resetLiveData.setValue(Resource.error("error","网络连接失败"));
                    }
                });
    }

    public void getCode(String account,String imei){
        // The third argument tags the code request for the forgotten-password case; the login and
        // register view models send different tags through the same LoginSource method.
        codeDisposable = loginSource.getSecurityCode(account, imei,"LSM_APP_FORGETPSW")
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
        // Either field is null if its request was never started. Disposing cancels in-flight work,
        // so no callback sets LiveData values after the ViewModel is cleared.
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
