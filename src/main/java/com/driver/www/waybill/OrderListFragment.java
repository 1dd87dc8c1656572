/*
 * Shows one category of orders, chosen by the type argument, in a pull-to-refresh list that loads
 * further pages on scroll. The view model is created and observed in onAttach, before onCreateView
 * installs the refresh and load-more listeners that call it, and the first request goes out when
 * the fragment first becomes visible. Three LiveData streams drive the list: the initial load
 * installs an adapter, a refresh replaces its data and resets paging, and load-more appends a
 * page. pageIndex is shared by the load-more listener and the observers and tracks the last page
 * requested.
 */
package com.driver.www.waybill;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.base.BaseVisibleFragment;
import com.driver.www.customerview.CustomDecoration;
import com.driver.www.waybill.viewModel.OrderListViewModel;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class OrderListFragment extends BaseVisibleFragment {

    private OrderListViewModel viewModel;
    private View contentView;
    private XRecyclerView orderRcy;
    /**
     * type selects the order category and is sent to the view model as a string; pageIndex starts
     * at 1, the page the initial load covers.
     */
    private int type, pageIndex = 1;

    /**
     * The type is kept in the arguments bundle so it is still available when the fragment is
     * recreated by the system.
     */
    public static OrderListFragment newInstance(int type) {
        OrderListFragment fragment = new OrderListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The inflated view is kept and returned again when the fragment's view is recreated,
        // instead of inflating a new one.
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_orderlist, container, false);
        }

        type = getArguments().getInt("type");
        orderRcy = contentView.findViewById(R.id.order_rcy);

        CustomDecoration decoration = new CustomDecoration(getContext(), LinearLayoutManager.VERTICAL, R.drawable.divider_yellow_bg, 0);


        orderRcy.setLoadingMoreEnabled(true);
        orderRcy.setLayoutManager(new LinearLayoutManager(getContext()));
        orderRcy.setPullRefreshEnabled(true);
        // The content view is reused when the view is created again, and keeps its divider.
        if (orderRcy.getItemDecorationCount() == 0) {
            orderRcy.addItemDecoration(decoration);
        }
        orderRcy.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                viewModel.refOrderList(type + "");
            }

            @Override
            public void onLoadMore() {
                // pageIndex is raised before the request, so after the first page the next call
                // asks for page 2; the load-more error branch lowers it again.
                viewModel.loadMoreOrderList(type + "", ++pageIndex);
            }
        });

        return contentView;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Creating the view model here, before onCreateView, means the loading listeners never
        // call a null view model.
        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(OrderListViewModel.class);

        // The observers are tied to the fragment's own lifecycle, so they stay registered across
        // view recreation and stop when the fragment is destroyed.
        viewModel.orderListLiveData.observe(this, resource -> {

            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        if (getActivity() != null) {
                            // Each successful initial load installs a new adapter. The load-more
                            // observer only updates data once an adapter exists; a refresh installs
                            // one when the initial load failed.
                            orderRcy.setAdapter(new OrderListAdapter(resource.data, getContext()));
                            ((BaseActivity) getActivity()).removeProgressDlg();
                        }
                        break;

                    case ERROR:
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                            ((BaseActivity) getActivity()).removeProgressDlg();
                        }
                        break;
                    case LOADING:
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showProgressDlg();
                        }
                        break;
                }
            }
        });

        viewModel.refOrderListLiveData.observe(this, resource -> {

            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        // A refresh restarts paging from page 1 and re-enables load-more, which an
                        // empty page may have switched off.
                        orderRcy.setLoadingMoreEnabled(true);
                        pageIndex = 1;
                        orderRcy.refreshComplete();
                        if (resource.data != null && orderRcy.getAdapter() != null) {
                            ((OrderListAdapter) orderRcy.getAdapter()).setData(resource.data);
                        } else if (resource.data != null) {
                            orderRcy.setAdapter(new OrderListAdapter(resource.data, getContext()));
                        }
                        break;

                    case ERROR:

                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                        }
                        orderRcy.refreshComplete();
                        break;
                }
            }
        });

        viewModel.loadMoreOrderListLd.observe(this, resource -> {

            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        orderRcy.loadMoreComplete();
                        if (resource.data != null && orderRcy.getAdapter() != null) {
                            if (resource.data.size() > 0) {
                                ((OrderListAdapter) orderRcy.getAdapter()).addData(resource.data);
                            } else {
                                // An empty page means there are no more orders, so load-more stays
                                // off until the next successful refresh.
                                orderRcy.setLoadingMoreEnabled(false);
                            }
                        }
                        break;

                    case ERROR:

                        // Undoes the increment made in onLoadMore so a retry requests the same
                        // page, for example going from 3 back to 2.
                        pageIndex--;
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                        }
                        orderRcy.loadMoreComplete();
                        break;
                }
            }
        });
    }



    @Override
    protected void onFragmentFirstVisible() {
        super.onFragmentFirstVisible();
        // The initial request for this tab's orders is made only here, not when the view is
        // created.
        viewModel.getOrderList(type + "");
    }
}
