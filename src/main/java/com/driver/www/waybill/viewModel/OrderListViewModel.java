/*
 * Exposes waybill list, waybill detail and contract status requests to the UI as LiveData. Each
 * public method asks OrderListSource for a Flowable, runs it on the io scheduler, delivers on the
 * main thread and maps the reply into a Resource: success with data and the encrypt flag when
 * isCodeSuccess holds, error with the server code and msg when it does not, and error("error",
 * null) when the stream fails. Each request method writes to its own LiveData, so observers of one
 * never see another's results. Every subscription joins one CompositeDisposable, which onCleared
 * disposes.
 */
package com.driver.www.waybill.viewModel;

import android.arch.lifecycle.MutableLiveData;
import android.arch.lifecycle.ViewModel;

import com.driver.www.base.HttpService;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Resource;
import com.driver.www.waybill.bean.OrderDetailBean;
import com.driver.www.waybill.repo.OrderListSource;
import com.driver.www.webtool.RetrofitManager;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import org.reactivestreams.Subscription;

public class OrderListViewModel extends ViewModel {
    /**
     * Built once in the constructor around the Retrofit HttpService; every request method goes
     * through it.
     */
    private OrderListSource source;
    /**
     * Only getOrderList writes here, and of the three list streams it is the only one that
     * receives a loading value before the result.
     */
    public MutableLiveData<Resource<List<OrderInfo>>> orderListLiveData = new MutableLiveData<>();//获取运单列表
    public MutableLiveData<Resource<List<OrderInfo>>> refOrderListLiveData = new MutableLiveData<>();//获取运单列表，主要是刷新用的
    public MutableLiveData<Resource<List<OrderInfo>>> loadMoreOrderListLd = new MutableLiveData<>();//获取运单列表，主要是加载更多
    /**
     * Only getOrderDetail writes here; refreshOrderDetail sends the same request but posts its
     * results to orderDetailRefreshLd without a loading value.
     */
    public MutableLiveData<Resource<OrderDetailBean>> orderDetailLd = new MutableLiveData<>();//运单详情
    public MutableLiveData<Resource<OrderDetailBean>> orderDetailRefreshLd = new MutableLiveData<>();//运单详情的刷新
    public MutableLiveData<Resource<Object>> changeConstractStatusLd = new MutableLiveData<>();//修改合同状态
    /**
     * Collects every request so onCleared can cancel them together; once disposed, anything added
     * later is disposed at once, so requests started after clearing never deliver.
     */
    private CompositeDisposable compositeDisposable;

    public OrderListViewModel() {
        // The HttpService comes from the RetrofitManager singleton; this runs once per ViewModel
        // instance, which the lifecycle keeps across configuration changes.
        source = new OrderListSource(RetrofitManager.RetrofitManagerBuild.INSTANCE.getInstance().creat(HttpService.class));
        compositeDisposable = new CompositeDisposable();
    }

    //运单列表
    public void getOrderList(String param) {
        // Always requests page 1. Because doOnSubscribe sits below subscribeOn, the loading value
        // is set on the calling thread, and setValue accepts only the main thread, so this must be
        // called from the main thread.
        compositeDisposable.add(source
                .getOrderListString(param, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        orderListLiveData.setValue(Resource.<List<OrderInfo>>loading(null));
                    }
                }).subscribe(orderInfoBaseBean -> {
                    if (orderInfoBaseBean.isCodeSuccess()) {
                        orderListLiveData.setValue(Resource.success(orderInfoBaseBean.data, orderInfoBaseBean.encrypt));
                    } else {

                        orderListLiveData.setValue(Resource.<List<OrderInfo>>error(orderInfoBaseBean.code, orderInfoBaseBean.msg));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The throwable itself is not passed on: observers get only code "error"
                        // and a null message.
                        orderListLiveData.setValue(Resource.<List<OrderInfo>>error("error", null));
                    }
                }));
    }

    //刷新运单列表
    public void refOrderList(String param) {
        // Same request as getOrderList with page 1, but no loading value is set, so observers of
        // refOrderListLiveData only ever see a final success or error.
        compositeDisposable.add(source
                .getOrderListString(param, 1)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderInfoBaseBean -> {
                    // isCodeSuccess decides success here, as in getOrderList.
                    if (orderInfoBaseBean.isCodeSuccess()) {
                        refOrderListLiveData.setValue(Resource.success(orderInfoBaseBean.data, orderInfoBaseBean.encrypt));
                    } else {
                        refOrderListLiveData.setValue(Resource.<List<OrderInfo>>error(orderInfoBaseBean.code, orderInfoBaseBean.msg));
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        refOrderListLiveData.setValue(Resource.<List<OrderInfo>>error("error", null));
                    }
                }));
    }

    //加载更多运单列表
    public void loadMoreOrderList(String param, int page) {
        // page is passed through unchanged, so the caller tracks which page comes next, e.g. after
        // pages 1 and 2 have loaded it passes 3. Results go to loadMoreOrderListLd with no loading
        // value.
        compositeDisposable.add(source
                .getOrderListString(param, page)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderInfoBaseBean -> {
                    if (orderInfoBaseBean.isCodeSuccess()){
                        loadMoreOrderListLd.setValue(Resource.success(orderInfoBaseBean.data,orderInfoBaseBean.encrypt));
                    }else {
                        loadMoreOrderListLd.setValue(Resource.<List<OrderInfo>>error(orderInfoBaseBean.code, orderInfoBaseBean.msg));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        loadMoreOrderListLd.setValue(Resource.<List<OrderInfo>>error("error", null));
                    }
                }));
    }

    //刷新运单详情
    public void refreshOrderDetail(String orderId) {
        // Same request as getOrderDetail but with no loading value, and results land in
        // orderDetailRefreshLd, so orderDetailLd keeps its last value while this runs.
        compositeDisposable.add(source
                .getOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(orderDetailBeanBaseBean -> {
                    if (orderDetailBeanBaseBean.isCodeSuccess()){
                        orderDetailRefreshLd.setValue(Resource.success(orderDetailBeanBaseBean.data,orderDetailBeanBaseBean.encrypt));
                    }else {
                        orderDetailRefreshLd.setValue(Resource.<OrderDetailBean>error(orderDetailBeanBaseBean.code, orderDetailBeanBaseBean.msg));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        orderDetailRefreshLd.setValue(Resource.<OrderDetailBean>error("error", null));
                    }
                }));
    }

    //获取运单详情
    public void getOrderDetail(String orderId) {
        // Sets loading on the calling thread before the request starts, so like getOrderList it
        // must be called on the main thread.
        compositeDisposable.add(source
                .getOrderDetail(orderId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        orderDetailLd.setValue(Resource.<OrderDetailBean>loading(null));
                    }
                })
                .subscribe(orderDetailBeanBaseBean -> {
                    if (orderDetailBeanBaseBean.isCodeSuccess()){
                        orderDetailLd.setValue(Resource.success(orderDetailBeanBaseBean.data,orderDetailBeanBaseBean.encrypt));
                    }else {
                        orderDetailLd.setValue(Resource.<OrderDetailBean>error(orderDetailBeanBaseBean.code, orderDetailBeanBaseBean.msg));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        orderDetailLd.setValue(Resource.<OrderDetailBean>error("error", null));
                    }
                }));
    }

    //修改合同状态
    public void changeConstractStatus(int status){
        // The request carries only the status given here. Loading is set first on the calling
        // thread, then success with whatever data the server returns, typed as Object, or an
        // error.
        compositeDisposable.add(source
                .changeConstractStatus(status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Subscription>() {
                    @Override
                    public void accept(Subscription subscription) throws Exception {
                        changeConstractStatusLd.setValue(Resource.<Object>loading(null));
                    }
                })
                .subscribe(orderDetailBeanBaseBean -> {
                    if (orderDetailBeanBaseBean.isCodeSuccess()){
                        changeConstractStatusLd.setValue(Resource.success(orderDetailBeanBaseBean.data,orderDetailBeanBaseBean.encrypt));
                    }else {
                        changeConstractStatusLd.setValue(Resource.<Object>error(orderDetailBeanBaseBean.code, orderDetailBeanBaseBean.msg));

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        changeConstractStatusLd.setValue(Resource.<Object>error("error", null));
                    }
                }));
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // Disposing cancels pending requests so their callbacks no longer set values on this
        // ViewModel's LiveData.
        compositeDisposable.dispose();
    }
}
