/*
 * Shows the driver's current waybill on the home screen and lets the driver advance its status,
 * upload a receipt or an exception report, send a location and hand over the vehicle. Every server
 * call goes through HomePageViewModel with the same four strings read from SharedData. The results
 * come back on five LiveData streams observed in initViewModel; these switch between the no-order
 * and have-order layouts and drive dialogs on the hosting BaseActivity. setHaveOrderLayout stores
 * the first order of a successful list in orderInfo, and onClick reads it. An AMap location client
 * started in onViewCreated keeps lat and lng current for the location-upload and handover calls.
 */
package com.driver.www.homepage;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.driver.www.MyApplication;
import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.base.BaseFragment;
import com.driver.www.customerview.LoadingDialog;
import com.driver.www.entity.OrderInfo;
import com.driver.www.entity.Status;
import com.driver.www.homepage.viewmodel.HomePageViewModel;
import com.driver.www.util.SharedData;
import com.driver.www.waybill.OrderDetailActivity;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class HomePageFragment extends BaseFragment implements View.OnClickListener,AMapLocationListener{
    /**
     * Request code for the receipt-upload screen opened from the complete step; onActivityResult
     * refreshes the order when that screen returns RESULT_OK.
     */
    private static final int BACK_BILL_REQUEST = 23;
    /**
     * Request code for the order detail screen; a RESULT_OK return from it also triggers a
     * refresh.
     */
    private static final int CONSTRACT_REQUEST = 24;
    private RefreshLayout refreshLayout;
    private RelativeLayout noOrderLayout;
    private LinearLayout haveOrderLayout;
    private TextView waybillNumTv, orderNumTv, productTypeTv, licenseNumTv, startPlaceTv,
            endPlaceTv, boxingPlaceTv, unboxingPlaceTv, startTimeTv,
            endTimeTv,showUpTv,departTv,arriveTv,completeTv;
    private ImageView showUpIv, departIv, arriveIv, completeIv;
    private LinearLayout showUpLin, departLin, arriveLin, completeLin;
    private Button onUnitBtn,toOrderDetailBtn;
    /**
     * Assigned in initViewModel from onAttach, which the lifecycle runs before onViewCreated, so
     * the calls made there find it set.
     */
    HomePageViewModel viewModel;
    private RxPermissions rxPermissions;
    /**
     * Inflated once and then kept, so a later onCreateView returns the same view tree with its
     * widgets in their last state.
     */
    private View contentView;
    /**
     * Order last rendered by setHaveOrderLayout; null until the first non-empty list arrives.
     */
    private OrderInfo orderInfo;
    private TextView handOverTv;

    /**
     * Latest coordinates from onLocationChanged; both stay 0.0 until the first successful fix, so
     * an early upload sends "0.0,0.0".
     */
    double lat,lng;

    /**
     * Plain factory; the fragment reads no arguments.
     */
    public static HomePageFragment newInstance() {
        return new HomePageFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created in onCreate so it is ready before any tap on the send-location view requests the
        // permission.
        rxPermissions = new RxPermissions(this);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the cached view when the fragment's view is created again; the false flag leaves
        // attaching it to container to the fragment manager.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_homepage, container, false);
        }
        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Observers are registered with the fragment as lifecycle owner, so they deliver only
        // while it is at least started and are removed when it is destroyed.
        initViewModel();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Lookups go through the cached contentView, which is the same view passed in here because
        // onCreateView returned it.
        TextView sendExceptionTv = contentView.findViewById(R.id.send_exception_tv);
        noOrderLayout = contentView.findViewById(R.id.no_order_layout);
        haveOrderLayout = contentView.findViewById(R.id.have_order_layout);
        waybillNumTv = contentView.findViewById(R.id.waybill_num_tv);
        orderNumTv = contentView.findViewById(R.id.order_num_tv);
        productTypeTv = contentView.findViewById(R.id.product_type_tv);
        licenseNumTv = contentView.findViewById(R.id.license_num_tv);
        startPlaceTv = contentView.findViewById(R.id.start_place_tv);
        endPlaceTv = contentView.findViewById(R.id.end_place_tv);
        boxingPlaceTv = contentView.findViewById(R.id.boxing_place_tv);
        unboxingPlaceTv = contentView.findViewById(R.id.unboxing_place_tv);
        startTimeTv = contentView.findViewById(R.id.start_time_tv);
        endTimeTv = contentView.findViewById(R.id.end_time_tv);

        showUpLin = contentView.findViewById(R.id.show_up_lin);
        departLin = contentView.findViewById(R.id.depart_lin);
        arriveLin = contentView.findViewById(R.id.arrive_lin);
        completeLin = contentView.findViewById(R.id.complete_lin);

        showUpIv = contentView.findViewById(R.id.show_up_iv);
        departIv = contentView.findViewById(R.id.depart_iv);
        arriveIv = contentView.findViewById(R.id.arrive_iv);
        completeIv = contentView.findViewById(R.id.complete_iv);

        onUnitBtn = contentView.findViewById(R.id.on_unit_btn);

        TextView sendLocationTv = contentView.findViewById(R.id.send_location_tv);
        TextView backBillTv = contentView.findViewById(R.id.back_bill_tv);

        showUpTv = contentView.findViewById(R.id.show_up_tv);
        departTv = contentView.findViewById(R.id.depart_tv);
        arriveTv = contentView.findViewById(R.id.arrive_tv);
        completeTv = contentView.findViewById(R.id.complete_tv);

        refreshLayout = contentView.findViewById(R.id.refreshLayout);
        handOverTv = contentView.findViewById(R.id.hand_over_tv);
        toOrderDetailBtn = contentView.findViewById(R.id.to_order_detail_btn);

        // Pull-to-refresh only; the result arrives on refreshLiveData, whose observer must call
        // finishRefresh to stop the header spinner.
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refreshLayout ->
                viewModel.refrsh(
                        SharedData.getInstance().getString("user_phone"),
                        SharedData.getInstance().getString("_imei"),
                        SharedData.getInstance().getString("driver_token"),
                        SharedData.getInstance().getString("driver_id")
                )
        );

        // initLocate dereferences getActivity(), which is attached by the time this runs.
        initLocate();

        // Setting a click listener also makes a view clickable, so the four status rows accept
        // taps until setHaveOrderLayout narrows them for the current status.
        sendExceptionTv.setOnClickListener(this);
        showUpLin.setOnClickListener(this);
        departLin.setOnClickListener(this);
        arriveLin.setOnClickListener(this);
        toOrderDetailBtn.setOnClickListener(this);
        completeLin.setOnClickListener(this);
        backBillTv.setOnClickListener(this);
        sendLocationTv.setOnClickListener(this);

        // Initial load; its result is handled by the waybillStatusLiveData observer, while
        // pull-to-refresh and status changes report on refreshLiveData.
        viewModel.getWayBillStatus(
                SharedData.getInstance().getString("user_phone"),
                SharedData.getInstance().getString("_imei"),
                SharedData.getInstance().getString("driver_token"),
                SharedData.getInstance().getString("driver_id")
        );
    }

    /**
     * Wires one observer per LiveData. Each Resource is handled as LOADING, SUCCESS or ERROR. A
     * token-invalid ERROR ends in confirmLogout, either at once or when the failure dialog is
     * dismissed.
     */
    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(HomePageViewModel.class);
        //更换车辆的回调
        viewModel.changeDriverLiveData.observe(this, resource -> {
            // Every observer casts the host to BaseActivity, so the fragment must live in one. A
            // vehicle handover only toggles the progress dialog; success does not reload the
            // order.
            if (resource != null && getActivity() != null) {
                if (resource.status == Status.ERROR) {
                    ((BaseActivity)getActivity()).showToast(resource.msg);
                    ((BaseActivity)getActivity()).removeProgressDlg();
                } else if (resource.status == Status.LOADING) {
                    ((BaseActivity)getActivity()).showProgressDlg();
                } else if (resource.status == Status.SUCCESS){
                    ((BaseActivity)getActivity()).removeProgressDlg();

                }
            }
        });

        //首页加载时的回调
        viewModel.waybillStatusLiveData.observe(this, listResource -> {
            if (listResource != null) {
                if (listResource.status == Status.ERROR) {
                    // The logout waits for the failure dialog's onDismiss, so the driver sees the
                    // expiry message first.
                    if (listResource.isTokenInvalid()) {
                        if (getActivity() != null){
                            ((BaseActivity)getActivity()).setDialogFailed("账号过期，请重新登录", new LoadingDialog.OnAnimEndListener() {
                                @Override
                                public void onDismiss(LoadingDialog loadingDlg) {
                                    //重新登录
                                    MyApplication.getInstance().confirmLogout();
                                }

                                @Override
                                public void onAnimEnd(LoadingDialog loadingDlg) {

                                }
                            });
                        }

                    } else {
                        if (getActivity() != null){
                            //展示异常页面
                            ((BaseActivity)getActivity()).setDialogFailed("加载失败");
                            ((BaseActivity)getActivity()).showToast(listResource.msg);
                        }
                        // Runs even with no activity attached, so a failed load always falls back
                        // to the empty layout.
                        noOrderLayout.setVisibility(View.VISIBLE);
                        haveOrderLayout.setVisibility(View.GONE);
                    }
                } else if (listResource.status == Status.LOADING) {
                    if (getActivity() != null)
                    ((BaseActivity)getActivity()).showLoadingDialog();
                } else if (listResource.status == Status.SUCCESS) {
                    // On success the layouts change only while an activity is attached; with none,
                    // the screen stays as it was.
                    if (getActivity() != null){
                        if (listResource.data != null && listResource.data.size() > 0) {
                            //首先更新运单信息界面
                            ((BaseActivity)getActivity()).setDialogSuccess("加载成功");
                            noOrderLayout.setVisibility(View.GONE);
                            haveOrderLayout.setVisibility(View.VISIBLE);
                            onUnitBtn.setVisibility(View.VISIBLE);
                            // Only the first order in the list is shown; any further entries are
                            // ignored.
                            setHaveOrderLayout(listResource.data.get(0));
                        } else {
                            // A null or empty list counts as no order: the on-unit button is
                            // hidden and the dialog gets the no-order text.
                            noOrderLayout.setVisibility(View.VISIBLE);
                            haveOrderLayout.setVisibility(View.GONE);
                            //隐藏上报到站的按钮
                            onUnitBtn.setVisibility(View.GONE);
                            ((BaseActivity)getActivity()).setDialogSuccess("暂无订单");
                        }
                    }


                }
            }
        });

        //刷新接口的回调
        viewModel.refreshLiveData.observe(this, listResource -> {
            if (listResource != null) {
                if (listResource.status == Status.ERROR) {
                    // Unlike the initial load, an expired token here shows a toast and logs out at
                    // once with no dialog, and finishRefresh is not called on this path.
                    if (listResource.isTokenInvalid()) {
                        if (getActivity()!= null){
                            ((BaseActivity)getActivity()).showToast("账号过期，请重新登录");
                        }
                        MyApplication.getInstance().confirmLogout();
                    } else {
                        // false marks the refresh as failed in the refresh header.
                        refreshLayout.finishRefresh(false);
                        noOrderLayout.setVisibility(View.VISIBLE);
                        haveOrderLayout.setVisibility(View.GONE);
                    }
                } else if (listResource.status == Status.SUCCESS) {
                    // Finished before the data check, so the spinner stops for both empty and
                    // non-empty lists. LOADING is not handled because the refresh header already
                    // shows progress.
                    refreshLayout.finishRefresh(true);
                    if (listResource.data == null || listResource.data.size() == 0) {
                        noOrderLayout.setVisibility(View.VISIBLE);
                        haveOrderLayout.setVisibility(View.GONE);
                        //隐藏上报到站的按钮
                        onUnitBtn.setVisibility(View.GONE);
                    } else {
                        // Same rendering as the initial load, but with no dialog text, since the
                        // refresh header shows the outcome.
                        noOrderLayout.setVisibility(View.GONE);
                        haveOrderLayout.setVisibility(View.VISIBLE);
                        onUnitBtn.setVisibility(View.VISIBLE);
                        //首先更新运单信息界面
                        setHaveOrderLayout(listResource.data.get(0));
                    }

                }
            }
        });

        //修改订单的状态的接口
        viewModel.changeOrderStatusLiveData.observe(this, resource -> {
            if (resource != null) {
                if (getActivity() != null){
                    // Status changes report through the activity's loading dialog; with no default
                    // branch, any other status is ignored.
                    switch (resource.status) {
                        case ERROR:
                            if (resource.isTokenInvalid()) {
                                if (getActivity() != null){
                                    ((BaseActivity)getActivity()).setDialogFailed("账号过期，请重新登录", new LoadingDialog.OnAnimEndListener() {
                                        @Override
                                        public void onDismiss(LoadingDialog loadingDlg) {
                                            //重新登录
                                            MyApplication.getInstance().confirmLogout();
                                        }

                                        @Override
                                        public void onAnimEnd(LoadingDialog loadingDlg) {

                                        }
                                    });
                                }

                            } else {
                                //展示异常页面
                                ((BaseActivity)getActivity()).setDialogFailed("加载失败");
                                ((BaseActivity)getActivity()).showToast(resource.msg);
                            }
                            break;
                        case LOADING:
                            //弹出进度条
                            ((BaseActivity) getActivity()).showLoadingDialog();
                            break;
                        // A successful change is followed by refrsh, so the new waybill status
                        // reaches the screen through refreshLiveData and setHaveOrderLayout rather
                        // than through this response.
                        case SUCCESS:
                            ((BaseActivity)getActivity()).setDialogSuccess("加载成功");
                            //刷新订单详情
                            viewModel.refrsh(
                                    SharedData.getInstance().getString("user_phone"),
                                    SharedData.getInstance().getString("_imei"),
                                    SharedData.getInstance().getString("driver_token"),
                                    SharedData.getInstance().getString("driver_id")
                            );
                            break;
                    }
                }

            }
        });

        //定位的接口
        viewModel.uploadLocationLiveData.observe(this, resource -> {
            if (resource != null) {
                // Location upload reports progress and outcome in the loading dialog with its own
                // texts; token expiry is handled as on the initial load.
                switch (resource.status){
                    case ERROR:
                        if (resource.isTokenInvalid()) {
                            if (getActivity() != null){
                                ((BaseActivity)getActivity()).setDialogFailed("账号过期，请重新登录", new LoadingDialog.OnAnimEndListener() {
                                    @Override
                                    public void onDismiss(LoadingDialog loadingDlg) {
                                        //重新登录
                                        MyApplication.getInstance().confirmLogout();
                                    }

                                    @Override
                                    public void onAnimEnd(LoadingDialog loadingDlg) {

                                    }
                                });
                            }
                        } else {
                            //隐藏加载弹窗
                            if(getActivity() != null){
                                ((BaseActivity)getActivity()).showToast(resource.msg);
                                ((BaseActivity)getActivity()).setDialogFailed("定位发送失败");
                            }
                        }
                        break;
                    case LOADING:
                        //弹出加载弹窗
                            if(getActivity() != null){
                                ((BaseActivity)getActivity()).showLoadingDialog("定位发送中...");
                            }
                        break;
                    case SUCCESS:
                        //隐藏加载弹窗，弹出成功弹窗
                        if(getActivity() != null){
                            ((BaseActivity)getActivity()).setDialogSuccess("定位发送成功");
                        }
                        break;
                        default:
                            break;
                }

            }
        });
    }



    /**
     * Stores the order, fills the text views, then sets the icons and which status rows accept
     * taps. The order's waybill status must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public void setHaveOrderLayout(OrderInfo orderInfo){
        this.orderInfo = orderInfo;

        waybillNumTv.setText(this.orderInfo.getWaybill());
        orderNumTv.setText(this.orderInfo.getOrderCode());
        productTypeTv.setText(this.orderInfo.getProjectName());
        licenseNumTv.setText(this.orderInfo.getPlateNumber());
        // Province and city are joined with no separator, so "A" and "B" give "AB"; String.format
        // writes a null part as "null".
        startPlaceTv.setText(String.format("%s%s", this.orderInfo.getShippingProvince(), this.orderInfo.getShippingCity()));
        endPlaceTv.setText(String.format("%s%s", this.orderInfo.getArrivalProvinces(), this.orderInfo.getArrivalCity()));
        boxingPlaceTv.setText(this.orderInfo.getShippingAddress());
        unboxingPlaceTv.setText(this.orderInfo.getConsigneeAddress());
        startTimeTv.setText(this.orderInfo.getDepartureTime());
        endTimeTv.setText(this.orderInfo.getArrivalTime());
        // The handover and on-unit listeners are attached only here, so those two views respond
        // only after an order has been shown.
        handOverTv.setOnClickListener(this);
        toOrderDetailBtn.setOnClickListener(this);
        onUnitBtn.setOnClickListener(this);

        setImageColor(this.orderInfo.getWaybillStatus());



        // These setClickable calls must come after the setOnClickListener calls in onViewCreated,
        // because setting a listener turns clickable back on. For example, "装运" enables only
        // departLin, and any unlisted status, including "等待处理", disables all four rows.
        switch (this.orderInfo.getWaybillStatus()){

            //待装车的点击过程
            case "等待装运":
                // Both the show-up and depart rows are open here; tapping depart in this status
                // first goes through the confirmation in onClick.
                showUpLin.setClickable(true);
                departLin.setClickable(true);
                arriveLin.setClickable(false);
                completeLin.setClickable(false);
                break;
            //装车的点击过程
            case "装运":
                showUpLin.setClickable(false);
                departLin.setClickable(true);
                arriveLin.setClickable(false);
                completeLin.setClickable(false);
                break;
            case "运输中":
                showUpLin.setClickable(false);
                departLin.setClickable(false);
                arriveLin.setClickable(true);
                completeLin.setClickable(false);
                break;
            case "已到站":
                showUpLin.setClickable(false);
                departLin.setClickable(false);
                arriveLin.setClickable(false);
                completeLin.setClickable(true);
                break;
                default:
                showUpLin.setClickable(false);
                departLin.setClickable(false);
                arriveLin.setClickable(false);
                completeLin.setClickable(false);
                break;
        }
    }

    /**
     * Paints the four step icons and labels from the status. For "运输中", show-up and depart get
     * finish icons, arrive gets in-progress, and complete stays disabled with gray text. An
     * unlisted status leaves the previous colors unchanged, and a null status throws
     * NullPointerException.
     */
    public void setImageColor(String waybillStatus){
        switch (waybillStatus) {
            //待起运进站的点击过程
            case "等待处理":
                // Colors need a Context; if the fragment is detached, nothing is painted for this
                // status.
                if (getContext() != null){
                    showUpIv.setImageResource(R.mipmap.show_up_disable);
                    showUpTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                    departIv.setImageResource(R.mipmap.depart_in_progress);
                    departTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                    arriveIv.setImageResource(R.mipmap.arrive_disable);
                    arriveTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                    completeIv.setImageResource(R.mipmap.complete_disable);
                    completeTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                }
                break;
            //待装车的点击过程
            case "等待装运":
                if (getContext() != null){
                    showUpIv.setImageResource(R.mipmap.show_up_in_progress);
                    showUpTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    departIv.setImageResource(R.mipmap.depart_in_progress);
                    departTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    arriveIv.setImageResource(R.mipmap.arrive_disable);
                    arriveTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                    completeIv.setImageResource(R.mipmap.complete_disable);
                    completeTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                }
                break;
            //装车的点击过程
            case "装运":
                if (getContext() != null){
                    showUpIv.setImageResource(R.mipmap.show_up_finish);
                    showUpTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    departIv.setImageResource(R.mipmap.depart_in_progress);
                    departTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    arriveIv.setImageResource(R.mipmap.arrive_disable);
                    arriveTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                    completeIv.setImageResource(R.mipmap.complete_disable);
                    completeTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                }
                break;
                //运输中的点击方式
            case "运输中":
                if (getContext() != null){
                    showUpIv.setImageResource(R.mipmap.show_up_finish);
                    showUpTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    departIv.setImageResource(R.mipmap.depart_finish);
                    departTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    arriveIv.setImageResource(R.mipmap.arrive_in_progress);
                    arriveTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    completeIv.setImageResource(R.mipmap.complete_disable);
                    completeTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_gray));
                }
                break;
                //已到站的点击方式
            case "已到站":
                if (getContext() != null){
                    showUpIv.setImageResource(R.mipmap.show_up_finish);
                    showUpTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    departIv.setImageResource(R.mipmap.depart_finish);
                    departTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    arriveIv.setImageResource(R.mipmap.arrive_finish);
                    arriveTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                    completeIv.setImageResource(R.mipmap.complete_in_progress);
                    completeTv.setTextColor(ContextCompat.getColor(getContext(),R.color.tab_blue));
                }
                break;
            default:
                break;

        }
    }


    @Override
    public void onClick(View view) {
        // Cases that read orderInfo expect setHaveOrderLayout to have run first; before that,
        // orderInfo is null.
        switch (view.getId()){
            case R.id.show_up_lin:
                // changeStatus passes no step or target status, only the four stored strings, so
                // every status row makes the same call.
                changeStatus();

                break;
            case R.id.depart_lin:
                // Departing straight from "等待装运" skips the show-up step, so the driver confirms
                // first; cancel only closes the dialog.
                if ("等待装运".equals(orderInfo.getWaybillStatus())){
                    //需要提示用户
                    if (getActivity() != null){
                        ((BaseActivity) getActivity()).showAlertDlg("您没有做[到场]操作，是否直接发车?", R.string.ok, v -> {
                            ((BaseActivity) getActivity()).removeAlertDlg();
                            //改变订单状态
                            changeStatus();
                        }, R.string.cancel, v1 -> {
                            ((BaseActivity) getActivity()).removeAlertDlg();
                        }, true);
                    }

                } else {
                    changeStatus();
                }
                break;

            case R.id.arrive_lin:
                changeStatus();
                break;

            case R.id.complete_lin:
                // Completion needs a returned-receipt status of 1. Otherwise the upload screen
                // opens for a result, and a RESULT_OK return only refreshes, so the driver taps
                // complete again once the refreshed order shows status 1.
                if (orderInfo.getReturnedReceiptStatus() == 1){
                    changeStatus();
                }else {
                    //不可以直接完成，需要上传回单
                    startActivityForResult(new Intent(getContext(), UploadBackBillActivity.class),BACK_BILL_REQUEST);
                }
                break;
            case R.id.send_exception_tv:
                Intent intent = new Intent(getContext(), UploadExceptionActivity.class);
                // Passes the waybill number under the "orderNo" key.
                intent.putExtra("orderNo", orderInfo.getWaybill());
                startActivity(intent);
                break;
            case R.id.back_bill_tv:
                // Started without a request code, so returning from this upload does not refresh
                // the order.
                startActivity(new Intent(getContext(), UploadBackBillActivity.class));
                break;
            case R.id.send_location_tv:
                //发送定位按钮
                final Disposable[] disposables = new Disposable[1];
                // requestEach emits one Permission per requested permission; only one is asked for
                // here, so a single onNext is expected.
                rxPermissions
                        .requestEach(Manifest.permission.ACCESS_COARSE_LOCATION)
                        .subscribe(new Observer<Permission>() {
                            @Override
                            public void onSubscribe(Disposable d) {
                                disposables[0] = d;
                            }

                            @Override
                            public void onNext(Permission permission) {
                                // A denied permission offers a shortcut to settings. A granted one
                                // uploads lat and lng, read at tap time, as one string, so 30.5
                                // and 114.25 give "30.5,114.25".
                                if (!permission.granted){
                                    //如果此处不允许用户获取权限，需要弹出提示框
                                    if (getActivity()!= null){
                                        ((BaseActivity)getActivity()).showAlertDlg("请开启定位权限", R.string.set, v -> {
                                            ((BaseActivity)getActivity()).removeAlertDlg();
                                            Intent localIntent = new Intent();
                                            localIntent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            // Opens this app's system settings page so the driver
                                            // can grant the permission by hand.
                                            localIntent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                            startActivity(localIntent);
                                        }, R.string.refuse, v -> {
                                            ((BaseActivity)getActivity()).removeAlertDlg();
                                        }, true);
                                    }
                                } else {
                                    //如果允许用户获取权限，上传当前经纬度
                                    viewModel.uploadLocation(
                                            SharedData.getInstance().getString("user_phone"),
                                            SharedData.getInstance().getString("_imei"),
                                            SharedData.getInstance().getString("driver_token"),
                                            SharedData.getInstance().getString("driver_id"),
                                            lat + "," + lng,
                                            "gaode"


                                    );
                                }
                                // Disposed after the first emission, since no more are expected;
                                // onError and onComplete do nothing.
                                disposables[0].dispose();
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onComplete() {

                            }
                        });

                break;

            case R.id.hand_over_tv://车辆交接
                // Handover sends the same coordinate string as the location upload, without a
                // permission check, using whatever lat and lng hold at the moment.
                viewModel.changeDriver(
                        SharedData.getInstance().getString("user_phone"),
                        SharedData.getInstance().getString("_imei"),
                        SharedData.getInstance().getString("driver_token"),
                        SharedData.getInstance().getString("driver_id"),

                        lat + "," + lng,
                        "gaode"
                );
                break;
            // Opened without a request code, so nothing reloads on return.
            case R.id.on_unit_btn:
                //上报到站
                startActivity(new Intent(getContext(), OnUnitOrderActivity.class));
                break;
            case R.id.to_order_detail_btn:
                Intent detailIntent = new Intent(getContext(), OrderDetailActivity.class);
                detailIntent.putExtra("orderNo", orderInfo.getWaybill());
                // Opened for a result so that onActivityResult can refresh when the detail screen
                // finishes with RESULT_OK.
                startActivityForResult(detailIntent,CONSTRACT_REQUEST);
                break;
        }
    }

    //开启定位
    private void initLocate(){
        // onViewCreated is the only caller shown, and it runs with an activity attached, as the
        // getActivity() call below needs. The client is held only in this local variable; its
        // fixes reach onLocationChanged through the listener.
        AMapLocationClient mlocationClient;
//声明mLocationOption对象
        AMapLocationClientOption mLocationOption = null;
//初始化定位
        mlocationClient = new AMapLocationClient(getActivity().getApplicationContext());
//设置定位回调监听
        mlocationClient.setLocationListener(this);
//初始化AMapLocationClientOption对象
        mLocationOption = new AMapLocationClientOption();
        // High-accuracy mode, 3000 ms between fixes, address details requested, a 20000 ms network
        // timeout, and no cached fix, so each result is fresh.
        mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        mLocationOption.setInterval(3000);
        mLocationOption.setNeedAddress(true);
        mLocationOption.setHttpTimeOut(20000);
        mLocationOption.setLocationCacheEnable(false);
//给定位客户端对象设置定位参数
        mlocationClient.setLocationOption(mLocationOption);
        mlocationClient.startLocation();
    }


    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        // A null location is ignored.
        if (aMapLocation != null) {
            if (aMapLocation.getErrorCode() == AMapLocation.LOCATION_SUCCESS) {
                //定位成功回调信息，设置相关消息
                // Coordinates are overwritten only on a fix with error code 0. A failed fix is
                // logged and leaves the previous values in place.
                lat = aMapLocation.getLatitude();
                lng = aMapLocation.getLongitude();

                //把取得的经纬度补存下
            } else {
                //显示错误信息ErrCode是错误码，errInfo是错误信息，详见错误码表。
                Log.e("AmapError","location Error, ErrCode:"
                        + aMapLocation.getErrorCode() + ", errInfo:"
                        + aMapLocation.getErrorInfo());
            }
        }
    }


    /**
     * Sends the four stored strings from SharedData. The outcome arrives on
     * changeOrderStatusLiveData, whose SUCCESS branch reloads the order.
     */
    public void changeStatus(){
        viewModel.changeOrderStatus(
                SharedData.getInstance().getString("user_phone"),
                SharedData.getInstance().getString("_imei"),
                SharedData.getInstance().getString("driver_token"),
                SharedData.getInstance().getString("driver_id")

        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes lead to the same refresh on RESULT_OK; a cancelled screen or any
        // other request code changes nothing.
        if (requestCode == BACK_BILL_REQUEST && resultCode == Activity.RESULT_OK){
            viewModel.refrsh(
                    SharedData.getInstance().getString("user_phone"),
                    SharedData.getInstance().getString("_imei"),
                    SharedData.getInstance().getString("driver_token"),
                    SharedData.getInstance().getString("driver_id")
            );
        } else if (requestCode == CONSTRACT_REQUEST && resultCode == Activity.RESULT_OK) {
            viewModel.refrsh(
                    SharedData.getInstance().getString("user_phone"),
                    SharedData.getInstance().getString("_imei"),
                    SharedData.getInstance().getString("driver_token"),
                    SharedData.getInstance().getString("driver_id")
            );
        }
    }
}
