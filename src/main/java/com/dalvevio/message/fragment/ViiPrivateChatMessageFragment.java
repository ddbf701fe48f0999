/*
 * Shows the user's private chat sessions as a paged list with pull-to-refresh and load-more.
 * loadData first posts a ChatEvent that hides the red dot, then asks for page pageNo of pageSize
 * items. On success setData appends the items to mMessageList, which the adapter shares, and
 * either advances pageNo or turns load-more off at the last page. onResume and pull-to-refresh
 * restart from page 1 and clear the list once the answer arrives. Tapping a row opens
 * ViiDialogBoxFlutterActivity with that session's group and target user ids.
 */
package com.dalvevio.message.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.MessageApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.MessagePrivateChatModel;
import com.dalvevio.library.base.BaseFragment;
import com.dalvevio.library.util.RecyclerViewHelper;
import com.dalvevio.library.view.EmptyStatusView;
import com.dalvevio.message.ChatEvent;
import com.dalvevio.message.R;
import com.dalvevio.message.adapter.ViiMessagePrivateChatAdapter;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class ViiPrivateChatMessageFragment extends BaseFragment {
    private RecyclerView rv_message;
    private RefreshLayout refreshLayout;
    private ViiMessagePrivateChatAdapter messageAdapter;
    /**
     * Next page to request, from 1; setData advances it after a page arrives, and onResume and
     * refresh set it back to 1.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Handed to the adapter by setNewData, so row positions match this list and clicks can index
     * into it.
     */
    private List<MessagePrivateChatModel.ItemsBean> mMessageList = new ArrayList<>();
    private EmptyStatusView empty_view;

    public static ViiPrivateChatMessageFragment createInstance() {
        return new ViiPrivateChatMessageFragment();
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setStatuBar();
        setContentView(R.layout.tab_message_fragment);
        initView();
        initData();
        initEvent();
        return view;
    }



    @Override public void initEvent() {

    }

    @Override public void initView() {
        rv_message = findView(R.id.rv_message);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    @Override public void onResume() {
        super.onResume();
        // Each resume reloads from the first page; the first open loads only here.
        pageNo = 1;
        // Always loaded as a refresh, so the list is replaced, not extended, when the page
        // arrives.
        loadData(true);
    }

    @Override public void initData() {
        //adapter 无数据点击刷新，重试
        empty_view = (EmptyStatusView) LayoutInflater.from(getContext()).inflate(R.layout.widget_status_layout, null);
        empty_view.setOnRetryListener(() -> {
            // Retry loads as a refresh but keeps the current pageNo.
            loadData(true);
        });

        messageAdapter = new ViiMessagePrivateChatAdapter();
        RecyclerViewHelper.initRecyclerViewV(getActivity(), rv_message, messageAdapter);
        refreshLayout.setOnRefreshListener(refreshlayout -> {//刷新
            pageNo = 1;
            loadData(true);
        });

        messageAdapter.setOnLoadMoreListener(() -> {
            // Load-more asks for the current pageNo and appends without clearing.
            loadData(false);
        }, rv_message);
        messageAdapter.setOnItemClickListener((adapter, view1, position) -> {
            MessagePrivateChatModel.ItemsBean itemsBean = mMessageList.get(position);
            Intent intent = new Intent(view1.getContext(), ViiDialogBoxFlutterActivity.class);
            intent.putExtra("group_id",itemsBean.groupId);
            intent.putExtra("toUserId",itemsBean.toUserId);
            view1.getContext().startActivity(intent);
        });
    }

    private void loadData(boolean isRefresh) {
        // The red dot is hidden each time a load starts, before the request goes out.
        ChatEvent chatEvent = new ChatEvent();
        chatEvent.showRedDot = false;
        EventBus.getDefault().post(chatEvent);
        MessageApi.getImSessionList(1, pageNo, pageSize, new ApiCallBack<MessagePrivateChatModel>() {
            @Override public void apiSuccess(ViiApiResponse<MessagePrivateChatModel> response) {
                MessagePrivateChatModel data = null;
                try {
                    if (response != null) {
                        data = response.data;
                        // On refresh the list is cleared only once a response arrives, so old rows
                        // stay on screen while waiting.
                        if (isRefresh) {
                            mMessageList.clear();
                        }
                        setData(data);
                    }
                    // With no rows left after a success, the retry view becomes the adapter's
                    // empty view.
                    if(mMessageList.size()==0)
                        messageAdapter.setEmptyView(empty_view);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override public void apiFailed(String msg) {
                if(mMessageList.size()==0)
                    messageAdapter.setEmptyView(empty_view);
                // A failure stops the refresh spinner and leaves pageNo and the list untouched, so
                // a failed next page may be asked for again.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh(true);
                }
                messageAdapter.loadMoreComplete();
            }
        });
    }

    private void setData(MessagePrivateChatModel homeResp) {
        if (homeResp != null) {
            // A page with null or no items ends paging: load-more is completed and turned off.
            if (homeResp.items != null && homeResp.items.size() > 0) {
                mMessageList.addAll(homeResp.items);
                messageAdapter.setNewData(mMessageList);

                if (homeResp.pageInfo != null) {
                    int totalPage = homeResp.pageInfo.totalPage;
                    // With totalPage 3, pages 1 and 2 each raise pageNo by one; when page 3
                    // arrives pageNo equals totalPage and load-more is switched off.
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
        // Runs even when the response carried no data, so the refresh spinner always stops after a
        // response.
        messageAdapter.notifyDataSetChanged();
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh(true);
        }
    }

    /**
     * Left empty, so the setStatuBar call in onCreateView changes nothing here.
     */
    @Override public void setStatuBar() {

    }

}
