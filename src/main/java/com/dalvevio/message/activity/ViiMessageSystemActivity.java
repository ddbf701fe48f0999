/*
 * Shows one message session as a paged list with pull-to-refresh and load-more. The session
 * arrives as a Parcelable under the "model" extra, as built by createIntent, and its actionParams
 * supply sessionId, sessionType and the screen title. initView reads the model and builds the
 * empty view. initData creates the adapter, wires the refresh, load-more and item-click listeners
 * and loads the first page; loadData needs both model and systemAdapter to be set. setData appends
 * each successful response to mMessageList and either advances pageNo or turns load-more off.
 */
package com.dalvevio.message.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.MessageApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.MessageHomeModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.module.UserModule;
import com.dalvevio.library.util.RecyclerViewHelper;
import com.dalvevio.library.view.EmptyStatusView;
import com.dalvevio.message.R;
import com.dalvevio.message.adapter.ViiMessageSystemAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ViiMessageSystemActivity extends BaseActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {

    }

    /**
     * Accumulates every loaded page. The adapter is handed this same list, and it is cleared only
     * when a refresh request succeeds.
     */
    private List<MessageHomeModel.ItemsBean> mMessageList = new ArrayList<>();

    /**
     * Next page to request: reset to 1 by pull-to-refresh and advanced only in setData while pages
     * remain.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    private ViiMessageSystemAdapter systemAdapter;
    private EmptyStatusView empty_view;

    private MessageHomeModel.ItemsBean model;

    private RecyclerView rv_message_system;
    private RefreshLayout refreshLayout;

    public static Intent createIntent(Context context, MessageHomeModel.ItemsBean model) {
        Intent intent = new Intent(context,ViiMessageSystemActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("model",model);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the session model; the list is reloaded only by a later refresh or load-more.
        model = intent.getExtras().getParcelable("model");
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        outState.putParcelable("model",model);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_message_system_layout;
    }



    @Override
    protected void initView() {

        LayoutInflater inflater = LayoutInflater.from(this);

        model = getIntent().getExtras().getParcelable("model");

        // Inflated without a parent so the adapter can place it as its empty view.
        empty_view = (EmptyStatusView) inflater.inflate(R.layout.widget_status_layout, null);
        empty_view.setOnRetryListener(new EmptyStatusView.onRetryListener() {
            @Override
            public void onRetry() {
                loadData(true);
            }
        });

        rv_message_system = findViewById(R.id.rv_message_system);
        refreshLayout = findViewById(R.id.refreshLayout);
    }

    private void loadData(boolean isRefresh) {
        // %.0f needs a Float or Double, e.g. a JSON number parsed as 12345.0 becomes "12345". An
        // Integer or String value throws IllegalFormatConversionException, and a missing key gives
        // "null".
        String sessionId = String.format("%.0f",model.getActionParams().get("sessionId"));
        String sessionType = String.format("%.0f",model.getActionParams().get("sessionType"));
        MessageApi.getMessageDetailList(this, pageNo, pageSize, sessionId,sessionType, new ApiCallBack<MessageHomeModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<MessageHomeModel> response) {
                if (response != null) {
                    MessageHomeModel data = response.data;
                    // The list is cleared in the callback, so old rows stay on screen until the
                    // new page arrives.
                    if (isRefresh) {
                        mMessageList.clear();
                    }
                    setData(data);
                }
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh(true);
                }
                // With no rows, the status view is shown in place of the list.
                if (mMessageList.size() == 0)
                    systemAdapter.setEmptyView(empty_view);
            }

            @Override
            public void apiFailed(String msg) {
                    if (refreshLayout.getState() == RefreshState.Refreshing) {
                        refreshLayout.finishRefresh(true);
                    }
                    if (mMessageList.size() == 0)
                        systemAdapter.setEmptyView(empty_view);
                    // A failed next page may be asked for again.
                    systemAdapter.loadMoreComplete();
            }
        });
    }

    /**
     * Appends a page and tracks paging. With totalPage 3, pageNo goes from 1 to 2 to 3; when page
     * 3 arrives, 3 < 3 is false, so load-more is turned off.
     */
    private void setData(MessageHomeModel model) {
        if (model != null) {
            List<MessageHomeModel.ItemsBean> items = model.getItems();
            if ((items!=null) && (items.size()>0)) {
                mMessageList.addAll(model.getItems());
                systemAdapter.setNewData(mMessageList);
                MessageHomeModel.PageInfoBean pageInfoBean = model.getPageInfo();
                if (pageInfoBean != null) {
                    if (pageNo < pageInfoBean.getTotalPage()) {
                        pageNo++;
                    } else {
                        systemAdapter.loadMoreComplete();
                        systemAdapter.setEnableLoadMore(false);
                    }
                }
            } else {
                // A null or empty items list ends paging the same way as reaching the last page.
                systemAdapter.loadMoreComplete();
                systemAdapter.setEnableLoadMore(false);
            }
        }
        // Runs even when the response had no model, so the adapter redraws from the current list.
        systemAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initData() {
        systemAdapter = new ViiMessageSystemAdapter();
        RecyclerViewHelper.initRecyclerViewV(this, rv_message_system, systemAdapter);
        rv_message_system.setAdapter(systemAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadData(true);
            }
        });

        // Load-more passes false, so pages are appended to the existing rows instead of replacing
        // them.
        systemAdapter.setOnLoadMoreListener(new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                loadData(false);
            }
        }, rv_message_system);

        systemAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                MessageHomeModel.ItemsBean model = mMessageList.get(position);
                // Only action type 6001 opens a page, through the user module's protocol screen,
                // using the url and optional title from actionParams; any other type just shows a
                // toast.
                if (model.getActionType() == 6001) {
                    UserModule userModule = ModuleMaster.getInstance().getUserModule();
                    if (userModule != null) {
                        Map urlMap = model.getActionParams();
                        if (urlMap.containsKey("url")) {
                            // Concatenation turns any value into text, so a null stored under
                            // "url" becomes "null".
                            String url = ""+urlMap.get("url");
                            // A missing "title" leaves the title as an empty string.
                            String title = "";
                            if (urlMap.containsKey("title")) {
                                title = ""+urlMap.get("title");
                            }
                            userModule.goProtocolActivity(ViiMessageSystemActivity.this,title,url);
                        } else {
                            ViiMessageSystemActivity.this.showToast("url is empty");
                        }
                    } else {
                        ViiMessageSystemActivity.this.showToast("userModule is null");

                    }
                } else {
                    ViiMessageSystemActivity.this.showToast("还未实现该跳转");
                }
            }
        }) ;

        loadData(true);
    }

    @Override
    protected CharSequence setTitle() {
        // Concatenation turns a missing title into the text "null" rather than failing.
        return ""+model.getActionParams().get("title");
    }
}
