/*
 * Shows a paged list of people loaded from one of two PassportApi endpoints, picked by the type
 * argument: 0 asks meetNearby, any other value asks meetFresh. Pull-to-refresh, the retry button
 * on the empty view and the adapter's load-more all go through loadData. On success, loadData
 * clears mItemList when refreshing and passes the page to setData. setData appends the items,
 * hands the list to the adapter, moves pageNo on or turns load-more off, stops the refresh spinner
 * and shows the empty view when nothing is loaded. mItemList and pageNo are the state these
 * callbacks share.
 */
package com.dalvevio.near.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.PassportApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.MeetNearbyModel;
import com.dalvevio.bean.PageInfo;
import com.dalvevio.library.base.BaseFragment;
import com.dalvevio.library.util.RecyclerViewHelper;
import com.dalvevio.library.view.EmptyStatusView;
import com.dalvevio.near.R;
import com.dalvevio.near.adapter.ViiPeopleAdapter;

import java.util.ArrayList;
import java.util.List;

public class PeopleListFragment extends BaseFragment {

    /**
     * Read back from the arguments in onCreateView, so the value given to the constructor also
     * holds after the system recreates the fragment.
     */
    private int type = 0;
    /**
     * Holds every page loaded so far; setData hands this same list to the adapter after each
     * append.
     */
    private List<MeetNearbyModel.ItemsBean> mItemList;
    private RecyclerView recyclerView;
    private ViiPeopleAdapter viiPeopleAdapter;
    private RefreshLayout refreshLayout;
    private EmptyStatusView empty_view;
    /**
     * Next page to request: it starts at 1, goes back to 1 on pull-to-refresh, and is raised in
     * setData only while pages remain; each request asks for pageSize (20) items.
     */
    private int pageNo = 1;
    private int pageSize = 20;


    /**
     * The system restores the fragment through this one, and its type from the arguments.
     */
    public PeopleListFragment() {
        this(0);
    }

    /**
     * Writing type into the arguments lets a fragment rebuilt through the no-argument constructor,
     * which passes 0, recover the real type in onCreateView.
     */
    public PeopleListFragment(int type) {
        this.type = type;
        mItemList = new ArrayList<>();
        Bundle args = new Bundle();
        args.putInt("type", type);
        setArguments(args);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The arguments win over the field, and both constructors set them, so the bundle is
        // present here.
        type = getArguments().getInt("type");
        setStatuBar();
        setContentView(R.layout.fragment_people_list);

        // initView looks up people_rv and refreshLayout in the inflated layout and starts the
        // first request, so it runs after setContentView.
        initView();
        initData();
        initEvent();
        return view;
    }

    @Override
    public void initView() {
        // Inflated without a parent; it is handed to the adapter only when the list is still empty
        // after a load.
        empty_view = (EmptyStatusView) LayoutInflater.from(this.getContext()).inflate(R.layout.widget_status_layout, null);
        empty_view.setOnRetryListener(new EmptyStatusView.onRetryListener() {
            @Override
            public void onRetry() {
                loadData(true);
            }
        });

        recyclerView = view.findViewById(R.id.people_rv);
        refreshLayout = view.findViewById(R.id.refreshLayout);

        viiPeopleAdapter = new ViiPeopleAdapter();
        RecyclerViewHelper.initRecyclerViewG(getActivity(), recyclerView, viiPeopleAdapter, 1);


        viiPeopleAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Going back to page one before loading lets the success callback, with isRefresh
                // true, replace the list instead of appending to it.
                pageNo = 1;
                loadData(true);
            }
        });


        // Asks for the pageNo already advanced by the last setData; isRefresh false keeps the
        // loaded rows.
        viiPeopleAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(false);
            }
        }, recyclerView);

        loadData(true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initEvent() {

    }

    /**
     * Both branches use the same callbacks and differ only in the endpoint called. On failure the
     * spinner stops, the empty view appears if nothing is loaded, and loadMoreComplete lets the
     * next page be requested again.
     */
    private void loadData(final boolean isRefresh) {
        if (type == 0) {
            PassportApi.meetNearby(pageNo, pageSize, new ApiCallBack<MeetNearbyModel>() {
                @Override
                public void apiSuccess(ViiApiResponse<MeetNearbyModel> resBody) {
                    if (resBody != null) {
                        MeetNearbyModel data = resBody.data;
                        // The list is cleared only once a refresh succeeds, so a failed refresh
                        // keeps the rows already shown.
                        if (isRefresh) {
                            mItemList.clear();
                        }
                        setData(data);
                    }
                }

                @Override
                public void apiFailed(String errorMsg) {

                    if (refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh(true);
                    }
                    if (mItemList.size() == 0) {
                        viiPeopleAdapter.setEmptyView(empty_view);
                    }
                    // A failed next page may be asked for again.
                    viiPeopleAdapter.loadMoreComplete();
                }
            });
        } else {
            PassportApi.meetFresh(pageNo, pageSize, new ApiCallBack<MeetNearbyModel>() {
                @Override
                public void apiSuccess(ViiApiResponse<MeetNearbyModel> resBody) {
                    if (resBody != null) {
                        MeetNearbyModel data = resBody.data;
                        if (isRefresh) {
                            mItemList.clear();
                        }
                        setData(data);
                    }
                }

                @Override
                public void apiFailed(String errorMsg) {

                    if (refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh(true);
                    }
                    if (mItemList.size() == 0) {
                        viiPeopleAdapter.setEmptyView(empty_view);
                    }
                    // A failed next page may be asked for again.
                    viiPeopleAdapter.loadMoreComplete();
                }
            });
        }

    }

    /**
     * Example with totalPage 3: page 1 arrives with pageNo 1, and since 1 < 3 pageNo becomes 2.
     * When page 3 arrives, 3 < 3 is false, so load-more is completed and disabled. A page with no
     * items also disables load-more.
     */
    private void setData(MeetNearbyModel data) {
        if (data != null) {

            if (data.items != null && data.items.size() > 0) {

                mItemList.addAll(data.items);
                viiPeopleAdapter.setNewData(mItemList);

                PageInfo pageInfo = data.pageInfo;
                if (pageInfo != null) {
                    if (pageNo < pageInfo.getTotalPage()) {
                        pageNo++;
                    } else {
                        viiPeopleAdapter.loadMoreComplete();
                        viiPeopleAdapter.setEnableLoadMore(false);
                    }

                }
            } else {
                viiPeopleAdapter.loadMoreComplete();
                viiPeopleAdapter.setEnableLoadMore(false);
            }
        }
        // The spinner stop and the empty check below run even when data is null.
        viiPeopleAdapter.notifyDataSetChanged();
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh(true);
        }

        if (mItemList.size() == 0) {
            viiPeopleAdapter.setEmptyView(empty_view);
        }
    }


}
