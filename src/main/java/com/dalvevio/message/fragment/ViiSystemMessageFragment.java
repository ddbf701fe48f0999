/*
 * Shows the user's system messages as a paged list with pull-to-refresh and load-more, fetched
 * through MessageApi.getMessageList. onCreateView inflates the layout and runs initView before
 * initData, because initData needs the list and refresh views that initView looks up. initData
 * builds the adapter and starts the first load. Every load goes through loadData. On success it
 * clears the shared mMessageList on a refresh and passes the response to setData, which appends
 * items, advances pageNo and stops the refresh spinner. mMessageList is both the adapter's data
 * and the source for item clicks, and when it is empty after a response or a failure the
 * empty/retry view is shown.
 */
package com.dalvevio.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.MessageApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.MessageHomeModel;
import com.dalvevio.library.base.BaseFragment;
import com.dalvevio.library.util.RecyclerViewHelper;
import com.dalvevio.library.view.EmptyStatusView;
import com.dalvevio.message.R;
import com.dalvevio.message.activity.ViiMessageSystemActivity;
import com.dalvevio.message.adapter.ViiSystemMessageAdapter;

import java.util.ArrayList;
import java.util.List;

public class ViiSystemMessageFragment extends BaseFragment {

    private EmptyStatusView empty_view;
    private RefreshLayout refreshLayout;
    private RecyclerView rv_message;
    /**
     * Next page to request, starting at 1; setData moves it forward only after a page with items
     * arrives and more pages remain.
     */
    private int pageNo = 1;
    private int pageSize = 20;


    private ViiSystemMessageAdapter messageAdapter;
    /**
     * Holds every page loaded since the last refresh; setData hands it to the adapter, so click
     * positions index into it.
     */
    private List<MessageHomeModel.ItemsBean> mMessageList = new ArrayList<>();

    public static ViiSystemMessageFragment createInstance() {
        return new ViiSystemMessageFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setStatuBar();
        setContentView(R.layout.tab_message_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        rv_message = findView(R.id.rv_message);
        refreshLayout = findViewById(R.id.refreshLayout);

    }

    @Override
    public void initData() {
        //空布局
        this.empty_view = (EmptyStatusView) LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, null);
        this.empty_view.setOnRetryListener(new EmptyStatusView.onRetryListener() {

            @Override
            public void onRetry() {
                loadData(true);
            }
        });

        //setAdapter
        this.messageAdapter = new ViiSystemMessageAdapter();
        RecyclerViewHelper.initRecyclerViewV(getActivity(), rv_message, messageAdapter);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                // Pull-to-refresh restarts at the first page; loadData(true) clears the old items
                // only once the response arrives, so the list is not blanked while the request
                // runs.
                pageNo = 1;
                loadData(true);

            }
        });
        messageAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests the page at the current pageNo, which setData already advanced after
                // the previous page arrived.
                loadData(false);

            }
        }, rv_message);
        messageAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageHomeModel.ItemsBean itemsBean = mMessageList.get(position);
                // Only action type 6002 opens the message detail screen; any other type just shows
                // a toast.
                if (itemsBean.getActionType() == 6002) {
                    startActivity(ViiMessageSystemActivity.createIntent(getContext(), itemsBean).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showShortToast("还未实现该跳转");
                }
            }
        });
        // The first load runs after the refresh, load-more and click listeners are set.
        loadData(true);

    }

    @Override
    public void initEvent() {

    }

    private void loadData(boolean isRefresh) {
        MessageApi.getMessageList(getActivity(), pageNo, pageSize, new ApiCallBack<MessageHomeModel>() {
            @Override
            public void apiSuccess(final ViiApiResponse<MessageHomeModel> response) {
                try {
                    if (response != null) {
                        MessageHomeModel data = response.data;
                        if (isRefresh) {
                            mMessageList.clear();
                        }
                        setData(data);
                    }
                    // Also checked when the response is null, so a null response with no earlier
                    // data still shows the empty view.
                    if (mMessageList.size() == 0) {
                        messageAdapter.setEmptyView(empty_view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void apiFailed(String message) {
                if (mMessageList.size() == 0) {
                    messageAdapter.setEmptyView(empty_view);
                }
                // Failure must stop the refresh spinner as well, or it keeps spinning, and let a
                // failed next page be asked for again.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh(true);
                }
                messageAdapter.loadMoreComplete();
            }
        });

    }

    /**
     * Example: with totalPage 3, the first page leaves pageNo at 2 and the second at 3; the third
     * finds pageNo not below totalPage, so load-more is completed and turned off. A page with a
     * null or empty item list also turns load-more off. Whether or not data is null, the adapter
     * is notified and a running refresh is stopped.
     */
    private void setData(MessageHomeModel data) {
        if (data != null) {
            List<MessageHomeModel.ItemsBean> items = data.getItems();
            if (items != null && items.size() > 0) {
                mMessageList.addAll(data.getItems());
                messageAdapter.setNewData(mMessageList);
                MessageHomeModel.PageInfoBean pageInfo = data.getPageInfo();
                if (pageInfo != null) {
                    int totalPage = pageInfo.getTotalPage();
                    if (pageNo < totalPage) {
                        pageNo += 1;
                    } else {
                        messageAdapter.loadMoreComplete();
                        messageAdapter.setEnableLoadMore(false);
                    }
                }
            } else {
                messageAdapter.loadMoreComplete();
                messageAdapter.setEnableLoadMore(false);
            }

        }
        messageAdapter.notifyDataSetChanged();
        // Reached even when data is null, so the spinner still stops for a response without a
        // body.
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh(true);
        }
    }

    @Override
    public void setStatuBar() {

    }

}
