/*
 * Exposes the driver's profile, vehicle, wallet, payment and bank card requests to the UI as
 * LiveData of Resource. Each public method asks MineSource for a reactive stream, runs it on the
 * io scheduler, switches results to the Android main thread, and writes into its own LiveData. It
 * writes a loading value where the method has one, then a success when the response code matches.
 * Otherwise it writes an error with the server's code and message, or a fixed network error when
 * the stream fails. Subscriptions go into a CompositeDisposable, except the image, certification
 * and user info uploads, which are held in two fields, and onCleared disposes both kinds.
 * refreshAll is the only method that combines two requests, zipping wallet info with the first
 * trade page into one WalletAllBean.
 */
package com.driver.www.mine.viewmodel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;
import android.util.Log;

import com.driver.www.base.HttpService;
import com.driver.www.entity.DriverInfoBean;
import com.driver.www.entity.Resource;
import com.driver.www.login.entity.ImageBean;
import com.driver.www.market.bean.CarTypeBean;
import com.driver.www.mine.entity.AliPreBean;
import com.driver.www.mine.entity.BankCardBean;
import com.driver.www.mine.entity.IsHaveUploadCarInfoBean;
import com.driver.www.mine.entity.IsHaveUploadDriverInfoBean;
import com.driver.www.mine.entity.WalletAllBean;
import com.driver.www.mine.entity.WalletInfoBean;
import com.driver.www.mine.entity.WalletTradeBean;
import com.driver.www.mine.entity.WxPreBean;
import com.driver.www.mine.repo.MineSource;
import com.driver.www.util.Property;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * None of the request methods return a value; callers get every result only by observing the
 * public LiveData fields.
 */
public class MineViewModel extends ViewModel {

    /**
     * Built once in the constructor and shared by every request method, so all network calls in
     * this class go through this one instance.
     */
    private MineSource mineSource;


    /**
     * Each LiveData is written by a single request method below, always with setValue, which
     * LiveData allows only on the main thread.
     */
    public MutableLiveData<Resource<ImageBean>> imgLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> uploadInfoLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> uploadUserInfoLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<Object>> uploadAvatarLiveData = new MutableLiveData<>();
    /**
     * Receives the result of getWXPayPreId, while aliPayLiveData below receives the result of
     * getALiPayPreId.
     */
    public MutableLiveData<Resource<WxPreBean>> rechargeLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<AliPreBean>> aliPayLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<WalletInfoBean>> walletInfoLiveData = new MutableLiveData<>();
    /**
     * walletTradeListLiveData gets page 1 with a loading value first, while loadMoreTradeLiveData
     * gets the requested page with no loading value, so observers can tell a first-page result
     * from a later page.
     */
    public MutableLiveData<Resource<List<WalletTradeBean>>> walletTradeListLiveData = new MutableLiveData<>();
    public MutableLiveData<Resource<List<WalletTradeBean>>> loadMoreTradeLiveData = new MutableLiveData<>();
    /**
     * Written only by refreshAll, carrying wallet info and the first trade page together or a
     * single error for both.
     */
    public MutableLiveData<Resource<WalletAllBean>> refreshAllLiveData = new MutableLiveData<>();
    /**
     * getBankCardListLd sees a loading value before the list; refreshBankCardListLd receives the
     * result of the same request with no loading value.
     */
    public MutableLiveData<Resource<List<BankCardBean>>> getBankCardListLd=new MutableLiveData<>();
    public MutableLiveData<Resource<List<BankCardBean>>> refreshBankCardListLd=new MutableLiveData<>();
    public MutableLiveData<Resource<IsHaveUploadDriverInfoBean>> isDriverInfoUploadLd=new MutableLiveData<>();
    public MutableLiveData<Resource<IsHaveUploadCarInfoBean>> isCarInfoUploadLd=new MutableLiveData<>();
    public MutableLiveData<Resource<DriverInfoBean>> userInfoLd=new MutableLiveData<>();
    public MutableLiveData<Resource<List<CarTypeBean>>> getCarTypeLd=new MutableLiveData<>();

    /**
     * Receives the outcome of deleteBankCard; on success it carries whatever data the response
     * held.
     */
    public MutableLiveData<Resource<Object>> deleteBankCardLd=new MutableLiveData<>();

    /**
     * Holds only the latest uploadImg subscription; each new call replaces the reference without
     * disposing the earlier one.
     */
    private Disposable imgDisposable;
    /**
     * Shared by uploadInfo and uploadUserInfo, so it refers to whichever of the two was started
     * last.
     */
    private Disposable uploadInfoDisposable;
    /**
     * Collects all other subscriptions; created in the constructor, then disposed and set to null
     * in onCleared.
     */
    private CompositeDisposable disposable;

    /**
     * The composite must exist before any request method runs, because most of them add to it
     * straight away.
     */
    public MineViewModel() {
        disposable =new CompositeDisposable();
        // Builds the HttpService through the RetrofitManager singleton and wraps it in MineSource;
        // every request method depends on this field.
        mineSource = new MineSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
    }


    /**
     * 上传图片
     */
    public void uploadImg(String imgAbsolutePath) {
        // OkHttp reads the file only when the request body is written, so a missing or unreadable
        // path shows up later as a stream failure, not here.
        RequestBody fileBody = RequestBody.create(MediaType.parse("image/jpg"), new File(imgAbsolutePath));
        // subscribeOn moves the request to the io scheduler and observeOn delivers results on the
        // main thread; the doOnSubscribe loading value is set on the calling thread, so this
        // method should be called from the main thread.
        imgDisposable = mineSource.uploadImage(fileBody)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> imgLiveData.setValue(Resource.loading(null)))
                .subscribe(imageBeanResource -> {
                    // With the constant on the left, a null code falls to the error branch instead
                    // of throwing; only an exactly matching code counts as success.
                    if (Property.SUCCESSCODE.equals(imageBeanResource.code)) {
                        // Data and the encrypt value are passed on as received.
                        imgLiveData.setValue(Resource.success(imageBeanResource.data, imageBeanResource.encrypt));
                    } else {
                        // The server's own code and message are forwarded unchanged, unlike the
                        // throwable branch, which replaces them.
                        imgLiveData.setValue(Resource.error(imageBeanResource.code, imageBeanResource.msg));
                    }
                }, throwable -> {
                    // Every failure of the stream, whatever its type, is logged and then reported
                    // with the code "error" and the same fixed message.
                    Log.e("RegisterViewModel", throwable.toString());
                    imgLiveData.setValue(Resource.error("error", "网络连接失败"));
                });

    }

    /**
     * 上传认证信息
     */
    public void uploadInfo(Map<String, String> param) {
        // The result replaces the reference in uploadInfoDisposable, which uploadUserInfo also
        // writes.
        uploadInfoDisposable = mineSource.uploadInfo(param)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> uploadInfoLiveData.setValue(Resource.loading(null)))
                .subscribe(objectResource -> {
                    if (Property.SUCCESSCODE.equals(objectResource.code)) {
                        // Success carries null data and an encrypt value of 0, whatever the
                        // response held.
                        uploadInfoLiveData.setValue(Resource.success(null, 0));
                    } else {
                        uploadInfoLiveData.setValue(Resource.error(objectResource.code, objectResource.msg));
                    }
                }, throwable -> {
                    // Unlike uploadImg, this failure is not logged before being reported.
                    uploadInfoLiveData.setValue(Resource.error("error", "网络连接失败"));
                });
    }

    /**
     * 获取用户信息
     */
    public void getUserInfo() {
        // Added to the composite so onCleared disposes it; each call adds one more subscription,
        // and each writes to userInfoLd when its result arrives.
        disposable.add(mineSource.getUserInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> userInfoLd.setValue(Resource.loading(null)))
                .subscribe(driverInfoBeanResource -> {
                    if (Property.SUCCESSCODE.equals(driverInfoBeanResource.code)) {
                        // The DriverInfoBean and encrypt value are forwarded without checks, so a
                        // success may still carry null data.
                        userInfoLd.setValue(Resource.success(driverInfoBeanResource.data, driverInfoBeanResource.encrypt));
                    } else {
                        userInfoLd.setValue(Resource.error(driverInfoBeanResource.code, driverInfoBeanResource.msg));
                    }
                }, throwable -> {
                    userInfoLd.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 判断司机信息是否曾填写
     */
    public void isDriverInfoUpload() {
        // The result bean is passed through unchanged; this method does not interpret its
        // contents.
        disposable.add(mineSource.isDriverInfoUpload()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> isDriverInfoUploadLd.setValue(Resource.loading(null)))
                .subscribe(isHaveUploadDriverInfoBeanResource -> {
                    if (Property.SUCCESSCODE.equals(isHaveUploadDriverInfoBeanResource.code)) {
                        isDriverInfoUploadLd.setValue(Resource.success(isHaveUploadDriverInfoBeanResource.data, isHaveUploadDriverInfoBeanResource.encrypt));
                    } else {
                        isDriverInfoUploadLd.setValue(Resource.error(isHaveUploadDriverInfoBeanResource.code, isHaveUploadDriverInfoBeanResource.msg));
                    }
                }, throwable -> {
                    isDriverInfoUploadLd.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 判断车辆信息是否曾填写
     */
    public void isCarInfoUpload(){
        // Same flow as isDriverInfoUpload, writing to isCarInfoUploadLd instead.
        disposable.add(mineSource.isCarInfoUpload()
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(subscription -> isCarInfoUploadLd.setValue(Resource.loading(null)))
        .subscribe(isHaveUploadCarInfoBeanResource -> {
            if (Property.SUCCESSCODE.equals(isHaveUploadCarInfoBeanResource.code)) {
                isCarInfoUploadLd.setValue(Resource.success(isHaveUploadCarInfoBeanResource.data, isHaveUploadCarInfoBeanResource.encrypt));
            } else {
                isCarInfoUploadLd.setValue(Resource.error(isHaveUploadCarInfoBeanResource.code, isHaveUploadCarInfoBeanResource.msg));
            }
        }, throwable -> {
            // The failure is logged under the tag "error" before the fixed message replaces it.
            Log.e("error", throwable.toString());
            isCarInfoUploadLd.setValue(Resource.error("error", "网络连接失败"));
        }));

    }

    /**
     * 上传头像
     */

    public void uploadAvatar(String picStr) {
        // picStr is forwarded as given; unlike uploadImg, no file is opened or wrapped here.
        disposable.add(mineSource.uploadAvatar(picStr)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> uploadAvatarLiveData.setValue(Resource.loading(null)))
                .subscribe(uploadAvatarBeanResource -> {
                    if (Property.SUCCESSCODE.equals(uploadAvatarBeanResource.code)) {
                        // Success keeps the response's encrypt value but drops its data.
                        uploadAvatarLiveData.setValue(Resource.success(null, uploadAvatarBeanResource.encrypt));
                    } else {
                        uploadAvatarLiveData.setValue(Resource.error(uploadAvatarBeanResource.code, uploadAvatarBeanResource.msg));
                    }
                }, throwable -> {
                    uploadAvatarLiveData.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * Held in uploadInfoDisposable rather than the composite, so a call here replaces the
     * reference from an earlier uploadInfo call.
     */
    public void uploadUserInfo(Map<String, String> params) {
        uploadInfoDisposable = mineSource.uploadUserInfo(params)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> uploadUserInfoLiveData.setValue(Resource.loading(null)))
                .subscribe(objectResource -> {
                    if (Property.SUCCESSCODE.equals(objectResource.code)) {
                        // Like uploadAvatar, success carries the encrypt value and null data.
                        uploadUserInfoLiveData.setValue(Resource.success(null, objectResource.encrypt));
                    } else {
                        uploadUserInfoLiveData.setValue(Resource.error(objectResource.code, objectResource.msg));
                    }
                }, throwable -> {
                    uploadUserInfoLiveData.setValue(Resource.error("error", "网络连接失败"));
                });

    }

    /**
     * 获取车型列表
     */
    public void getCarTypeList(){
        // Car type list request; the list and encrypt value are forwarded unchanged on a matching
        // code.
        disposable.add(mineSource.getCarTypeList().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> getCarTypeLd.setValue(Resource.loading(null)))
                .subscribe(carTypeListResource -> {
                    if (Property.SUCCESSCODE.equals(carTypeListResource.code)) {
                        getCarTypeLd.setValue(Resource.success(carTypeListResource.data, carTypeListResource.encrypt));
                    } else {
                        getCarTypeLd.setValue(Resource.error(carTypeListResource.code, carTypeListResource.msg));
                    }
                }, throwable -> {
                    Log.e("MinViewModel", throwable.toString());
                    getCarTypeLd.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 微信支付
     */
    public void getWXPayPreId(String totalAmount) {
        // totalAmount is forwarded as a string with no parsing or range check in this class.
        disposable.add(mineSource.getWXPayPreId(totalAmount).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> rechargeLiveData.setValue(Resource.loading(null)))
                .subscribe(wxPreBeanResource -> {
                    if (Property.SUCCESSCODE.equals(wxPreBeanResource.code)) {
                        // The WxPreBean from the response is passed on as received for the caller
                        // to use.
                        rechargeLiveData.setValue(Resource.success(wxPreBeanResource.data, wxPreBeanResource.encrypt));
                    } else {
                        rechargeLiveData.setValue(Resource.error(wxPreBeanResource.code, wxPreBeanResource.msg));
                    }
                }, throwable -> {
                    Log.e("MinViewModel", throwable.toString());
                    rechargeLiveData.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 支付宝支付
     */
    public void getALiPayPreId(String totalAmount) {
        // Same flow as getWXPayPreId, but the result goes to aliPayLiveData and is typed as
        // AliPreBean.
        disposable.add(mineSource.getAliPayPreId(totalAmount).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> aliPayLiveData.setValue(Resource.loading(null)))
                .subscribe(aliPreBeanResource -> {
                    if (Property.SUCCESSCODE.equals(aliPreBeanResource.code)) {
                        aliPayLiveData.setValue(Resource.success(aliPreBeanResource.data, aliPreBeanResource.encrypt));
                    } else {
                        aliPayLiveData.setValue(Resource.error(aliPreBeanResource.code, aliPreBeanResource.msg));
                    }
                }, throwable -> {
                    Log.e("UpMyProViewModel", throwable.toString());
                    aliPayLiveData.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 获取钱包信息
     */
    public void getWalletInfo() {
        // Fetches wallet info alone; refreshAll repeats this request together with the trade list.
        disposable.add(mineSource.getWalletInfo().subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> walletInfoLiveData.setValue(Resource.loading(null)))
                .subscribe(walletInfoBeanResource -> {
                    if (Property.SUCCESSCODE.equals(walletInfoBeanResource.code)) {
                        walletInfoLiveData.setValue(Resource.success(walletInfoBeanResource.data, walletInfoBeanResource.encrypt));
                    } else {
                        walletInfoLiveData.setValue(Resource.error(walletInfoBeanResource.code, walletInfoBeanResource.msg));
                    }
                }, throwable -> {
                    Log.e("UpMyProViewModel", throwable.toString());
                    walletInfoLiveData.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 刷新钱包页面(钱包信息和交易记录)
     */
    public void refreshAll() {
        // zip waits for one emission from each source and emits their combined Resource only once
        // both have arrived; if either stream fails, the zipped stream fails and reaches the
        // throwable branch. No loading value is emitted.
        disposable.add(Flowable.zip(
                mineSource.getWalletInfo(),
                mineSource.getWalletTradeList(1),
                (walletInfoResource, tradeListResource) -> {
                    // Both codes must match; for example, if wallet info succeeds but the trade
                    // list returns another code, the result is the fixed error and both server
                    // messages are lost.
                    if (Property.SUCCESSCODE.equals(walletInfoResource.code) && Property.SUCCESSCODE.equals(tradeListResource.code)) {
                        // Even with both codes matching, null data on either side yields the same
                        // fixed error.
                        if (walletInfoResource.data != null && tradeListResource.data != null) {
                            // A payload of another type fails here and reaches the throwable
                            // branch.
                            WalletInfoBean walletInfoBean = walletInfoResource.data;
                            List<WalletTradeBean> tradeBeans = tradeListResource.data;
                            WalletAllBean walletAllBean = new WalletAllBean(walletInfoBean, tradeBeans);
                            // Built with an encrypt value of 0, which the subscriber passes on
                            // unchanged.
                            return Resource.success(walletAllBean, 0);
                        } else {
                            return Resource.<WalletAllBean>error("error", "网络连接失败");

                        }
                    } else {
                        return Resource.<WalletAllBean>error("error", "网络连接失败");
                    }
                }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(walletAllBeanResource -> {
                    // isSuccessful chooses between success and error for the Resource produced by
                    // the zip function above.
                    if (walletAllBeanResource.isSuccessful()) {
                        // Rewraps the combined bean into a new Resource rather than setting the
                        // zipped one directly.
                        refreshAllLiveData.setValue(Resource.success(walletAllBeanResource.data, walletAllBeanResource.encrypt));
                    } else {
                        refreshAllLiveData.setValue(Resource.error(walletAllBeanResource.code, walletAllBeanResource.msg));
                    }
                }, throwable -> {
                    Log.e("UpMyProViewModel", throwable.toString());
                    refreshAllLiveData.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 上拉加载交易列表
     */
    public void loadMoreTradeList(int page) {
        // page is passed as given; this class keeps no page counter, so the caller decides which
        // page comes next.
        disposable.add(mineSource.getWalletTradeList(page).subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(listResource -> {
                            // With no loading value, observers of loadMoreTradeLiveData see only
                            // this result or an error.
                            if (Property.SUCCESSCODE.equals(listResource.code)) {
                                loadMoreTradeLiveData.setValue(Resource.success(listResource.data, listResource.encrypt));
                            } else {
                                loadMoreTradeLiveData.setValue(Resource.error(listResource.code, listResource.msg));
                            }
                        }, throwable -> {
                            loadMoreTradeLiveData.setValue(Resource.error("error", "网络连接失败"));
                        }));
    }

    /**
     * 获取交易记录
     */
    public void getWalletTradeList() {
        // Always requests page 1; later pages go through loadMoreTradeList.
        disposable.add(mineSource.getWalletTradeList(1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> walletTradeListLiveData.setValue(Resource.loading(null)))
                .subscribe(listResource -> {
                    if (Property.SUCCESSCODE.equals(listResource.code)) {
                        walletTradeListLiveData.setValue(Resource.success(listResource.data, listResource.encrypt));
                    } else {
                        walletTradeListLiveData.setValue(Resource.error(listResource.code, listResource.msg));
                    }
                }, throwable -> {
                    Log.e("UpMyProViewModel", throwable.toString());
                    walletTradeListLiveData.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 获取银行卡列表
     */
    public void getBankCardList(){
        disposable.add(mineSource.getBankCardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(subscription -> getBankCardListLd.setValue(Resource.loading(null)))
                .subscribe(listResource -> {
                    // Success is decided by isCodeSuccess on the response here, not by comparing
                    // with Property.SUCCESSCODE as most other methods do.
                    if (listResource.isCodeSuccess()) {
                        getBankCardListLd.setValue(Resource.success(listResource.data, listResource.encrypt));
                    } else {
                        getBankCardListLd.setValue(Resource.error(listResource.code, listResource.msg));
                    }
                }, throwable -> {
                    Log.e("UpMyProViewModel", throwable.toString());
                    getBankCardListLd.setValue(Resource.error("error", "网络连接失败"));
                })
        );
    }

    /**
     * 刷新银行卡列表的数据
     */
    public void refreshBankCardList() {
        // Same request as getBankCardList, but without a loading value and writing to
        // refreshBankCardListLd.
        disposable.add(mineSource.getBankCardList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(listResource -> {
                    if (listResource.isCodeSuccess()) {
                        refreshBankCardListLd.setValue(Resource.success(listResource.data, listResource.encrypt));
                    } else {
                        refreshBankCardListLd.setValue(Resource.error(listResource.code, listResource.msg));
                    }
                }, throwable -> {
                    Log.e("UpMyProViewModel", throwable.toString());
                    refreshBankCardListLd.setValue(Resource.error("error", "网络连接失败"));
                }));
    }

    /**
     * 删除银行卡
     */
    public void deleteBankCard(String bankCardNumber,String affiliatedBank,String cardholder) {
        // The card number, bank and cardholder are passed straight through to the request.
        disposable.add(mineSource.deleteBankCard(bankCardNumber,affiliatedBank,cardholder)
        .subscribeOn(Schedulers.io())
        .observeOn(AndroidSchedulers.mainThread())
        .doOnSubscribe(subscription -> deleteBankCardLd.setValue(Resource.loading(null)))
        .subscribe(objectResource -> {
            // Uses isCodeSuccess, like the bank card list methods.
            if(objectResource.isCodeSuccess()){
                // Unlike the upload methods, the response data is passed on with a success.
                deleteBankCardLd.setValue(Resource.success(objectResource.data,objectResource.encrypt));
            }else{
                deleteBankCardLd.setValue(Resource.error(objectResource.code,objectResource.msg));
            }
        },throwable -> {
            Log.e("UpMyProViewModel",throwable.toString());
            deleteBankCardLd.setValue(Resource.error("error","网络连接失败"));
        }));
    }

    /**
     * Runs when the ViewModel is discarded; disposing cancels requests still in flight, so their
     * callbacks no longer write to the LiveData fields.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Checked for null because uploadImg may never have been called on this instance.
        if (imgDisposable != null) {
            imgDisposable.dispose();
            imgDisposable = null;
        }
        // Covers whichever of uploadInfo or uploadUserInfo was started last, as both write this
        // field.
        if (uploadInfoDisposable != null) {
            uploadInfoDisposable.dispose();
            uploadInfoDisposable = null;
        }
        // After this, disposable is null, so any request method that adds to it would throw if
        // called on this instance again.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
            disposable = null;
        }
    }
}
