/*
 * Shows one paged list of messages, personal or system according to the type argument set by
 * newInstance, in a pull-to-refresh, load-more XRecyclerView. onAttach obtains a MessageViewModel
 * and subscribes to its LiveData for the initial load, refresh and load-more of both kinds.
 * onCreateView wires the list's listeners to the view model, and onViewCreated requests page 1.
 * Initial and refresh results install or replace the adapter's data, and load-more results append
 * to it. pageIndex tracks the last page asked for, so a refresh resets it and a failed load-more
 * rolls it back.
 */
package com.driver.www.message;

import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.driver.www.R;
import com.driver.www.base.BaseActivity;
import com.driver.www.base.BaseVisibleFragment;
import com.driver.www.customerview.CustomDecoration;
import com.driver.www.message.viewModel.MessageViewModel;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class MessageListFragment extends BaseVisibleFragment {
    /**
     * These values are compared against the type argument. The listeners handle any value other
     * than SYSTEM_MESSAGE_TYPE as personal, while onViewCreated treats any value other than
     * PERSONAL_MESSAGE_TYPE as system.
     */
    public static final int PERSONAL_MESSAGE_TYPE = 101;
    public static final int SYSTEM_MESSAGE_TYPE = 102;

    private View contentView;
    private XRecyclerView messageRcy;
    private int type;
    /**
     * The last page requested. Page 1 comes from the initial load or a refresh, and each load-more
     * asks for the next page.
     */
    private int pageIndex = 1;
    private MessageViewModel viewModel;

    public static MessageListFragment newInstance(int type) {
        MessageListFragment instance = new MessageListFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        instance.setArguments(bundle);
        return instance;
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (contentView == null) {
            contentView = inflater.inflate(R.layout.fragment_message_list, container, false);
        }
        // Read from the arguments supplied by newInstance, so the fragment must be created through
        // it.
        type = getArguments().getInt("type");
        messageRcy = contentView.findViewById(R.id.message_rcy);
        CustomDecoration decoration = new CustomDecoration(getContext(), DividerItemDecoration.VERTICAL, R.drawable.message_divider_bg, 0);
        // A reused contentView already has its divider.
        if (messageRcy.getItemDecorationCount() == 0) {
            messageRcy.addItemDecoration(decoration);
        }
        messageRcy.setLayoutManager(new LinearLayoutManager(getContext()));
        messageRcy.setPullRefreshEnabled(true);
        messageRcy.setLoadingMoreEnabled(true);
        // The listeners use viewModel, which onAttach has already set because attachment comes
        // before view creation.
        messageRcy.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                if (type == SYSTEM_MESSAGE_TYPE) {
                    viewModel.refSysMessageList(1);
                } else {
                    viewModel.refPeMessageList(1);
                }
            }

            @Override
            public void onLoadMore() {
                if (type == SYSTEM_MESSAGE_TYPE) {
                    // The pre-increment asks for the page after the last one. After the initial
                    // load pageIndex is 1, so the first load-more requests 2 and the next requests
                    // 3; an error rolls the counter back so a retry repeats the same page.
                    viewModel.loadMoreSysMessageList(++pageIndex);
                } else {
                    viewModel.loadMorePeMessageList(++pageIndex);
                }
            }
        });
        return contentView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts the initial page-1 load, whose results arrive through the observers registered in
        // onAttach.
        if (type == PERSONAL_MESSAGE_TYPE) {
            viewModel.getPeMessageList(1);
        } else {
            viewModel.getSysMessageList(1);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        initViewModel();
    }

    private void initViewModel() {
        // ViewModelProviders.of(this) scopes the view model to this fragment, so the personal and
        // system pages each get their own instance.
        viewModel = ViewModelProviders.of(this).get(MessageViewModel.class);
        // Observers for both message kinds are registered whatever the type; results reach only
        // the LiveData the view model posts to.
        setPerMessageObserve();
        // The initial-load observers build a new adapter, and so does a refresh when no first load
        // has succeeded. The load-more observers only reuse that adapter.
        viewModel.getSysMessageLd().observe(this, resource -> {
            if (resource != null) {
                // LOADING shows the activity's progress dialog and SUCCESS or ERROR removes it, so
                // the host activity must be a BaseActivity.
                switch (resource.status) {
                    case SUCCESS:
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).removeProgressDlg();
                        }
                        if (resource.data != null) {
                            // Load-more stays on only if the first page held items. An empty first
                            // page still gets an adapter, which shows its placeholder row.
                            messageRcy.setLoadingMoreEnabled(resource.data.size() > 0);
                            messageRcy.setAdapter(new MessageAdapter(resource.data, getContext()));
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
        viewModel.getRefSysMessageLd().observe(this, resource -> {
            if (resource != null) {
                // Refresh handles no LOADING state, and refreshComplete ends the pull indicator on
                // either outcome.
                switch (resource.status) {
                    case ERROR:
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                        }
                        messageRcy.refreshComplete();
                        break;
                    case SUCCESS:
                        // A successful refresh restarts paging, so the next load-more asks for
                        // page 2.
                        pageIndex = 1;
                        messageRcy.refreshComplete();
                        if (resource.data != null) {
                            // Paging stays on only if the refreshed page returned items.
                            messageRcy.setLoadingMoreEnabled(resource.data.size() > 0);
                            if (messageRcy.getAdapter() == null) {
                                messageRcy.setAdapter(new MessageAdapter(resource.data, getContext()));
                            } else {
                                ((MessageAdapter) messageRcy.getAdapter()).setData(resource.data);
                            }
                        } else {
                            // If there is no data, paging is switched off.
                            messageRcy.setLoadingMoreEnabled(false);
                        }
                        break;
                }
            }
        });
        viewModel.getLoadMoreSysMessageLd().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case ERROR:
                        // Undoes the pre-increment from onLoadMore: if page 3 fails, pageIndex
                        // returns to 2 and the next load-more asks for page 3 again.
                        pageIndex--;
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                        }
                        messageRcy.loadMoreComplete();
                        break;
                    case SUCCESS:
                        messageRcy.loadMoreComplete();
                        // Without an adapter the page has nowhere to go and is dropped, while the
                        // counter keeps its increment.
                        if (resource.data != null && messageRcy.getAdapter() != null) {
                            // An empty page leaves the list unchanged and ends paging.
                            if (resource.data.size() > 0) {
                                ((MessageAdapter) messageRcy.getAdapter()).addData(resource.data);
                            } else {
                                messageRcy.setLoadingMoreEnabled(false);
                            }
                        }
                        break;
                }
            }
        });
    }

    private void setPerMessageObserve() {
        viewModel.getPeMessageLd().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case SUCCESS:
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).removeProgressDlg();
                        }
                        if (resource.data != null) {
                            // Unlike the system initial load, this leaves load-more as
                            // onCreateView enabled it, even for an empty first page.
                            messageRcy.setAdapter(new MessageAdapter(resource.data, getContext()));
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
        viewModel.getRefPeMessageLd().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case ERROR:
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                        }
                        messageRcy.refreshComplete();
                        break;
                    case SUCCESS:
                        pageIndex = 1;
                        messageRcy.refreshComplete();
                        // A null refresh result leaves load-more as it was, whereas the system
                        // refresh turns it off.
                        if (resource.data != null) {
                            messageRcy.setLoadingMoreEnabled(resource.data.size() > 0);
                            if (messageRcy.getAdapter() == null) {
                                messageRcy.setAdapter(new MessageAdapter(resource.data, getContext()));
                            } else {
                                ((MessageAdapter) messageRcy.getAdapter()).setData(resource.data);
                            }
                        }
                        break;
                }
            }
        });
        viewModel.getLoadMorePeMessageLd().observe(this, resource -> {
            if (resource != null) {
                switch (resource.status) {
                    case ERROR:
                        // Rolls back the page counter as the system load-more does, so the failed
                        // page is requested again.
                        pageIndex--;
                        if (getActivity() != null) {
                            ((BaseActivity) getActivity()).showToast(resource.msg);
                        }
                        messageRcy.loadMoreComplete();
                        break;
                    case SUCCESS:
                        messageRcy.loadMoreComplete();
                        if (resource.data != null && messageRcy.getAdapter() != null) {
                            if (resource.data.size() > 0) {
                                ((MessageAdapter) messageRcy.getAdapter()).addData(resource.data);
                            } else {
                                // An empty page marks the end of the personal list and stops
                                // further load-more requests until a refresh with items turns it
                                // back on.
                                messageRcy.setLoadingMoreEnabled(false);
                            }
                        }
                        break;
                }
            }
        });

    }
}
