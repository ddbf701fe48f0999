/*
 * Shows the signed-in user's follows or fans in one paged list, with two title tabs to switch
 * between them. Each page comes from UserFollowApi.relations and is added to itemsBeanList, which
 * backs the adapter. initData wires up pull-to-refresh, load-more, the follow dialog on row click
 * and cancel-follow, then picks the starting tab. Picking a tab calls loadData(true), and setData
 * then adds the rows and moves pageNo forward. The tab switches and the async callbacks share
 * isFollow, pageNo and itemsBeanList, so a response for a tab the user has left is dropped.
 */
package com.dalvevio.user.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.dalvevio.api.ApiCallBack;
import com.dalvevio.api.UserFollowApi;
import com.dalvevio.api.http.ViiApiResponse;
import com.dalvevio.bean.FollowListModel;
import com.dalvevio.library.base.BaseActivity;
import com.dalvevio.library.interfaces.onFollowListener;
import com.dalvevio.library.module.LiveModule;
import com.dalvevio.library.module.LoginModule;
import com.dalvevio.library.module.ModuleMaster;
import com.dalvevio.library.util.RecyclerViewHelper;
import com.dalvevio.library.util.ToastUtil;
import com.dalvevio.library.view.EmptyStatusView;
import com.dalvevio.user.R;
import com.dalvevio.user.UserInfoHelp;
import com.dalvevio.user.adapter.ViiMeMyFollowAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for the two title tabs, which onClick sends to selectFollows or
 * selectFans.
 */
public class ViiMeMyFollowActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView rv_my_follow;
    private RefreshLayout refreshLayout;
    private TextView tv_follows, tv_fans;//title
    /**
     * Number of the next page to request. It returns to 1 on any reload, and setData moves it
     * forward only while it is below the server's total page count.
     */
    private int pageNo = 1;
    private int pageSize = 20;
    /**
     * Set on the adapter only when the list ends up empty. Its retry reloads the current tab from
     * page 1.
     */
    private EmptyStatusView empty_view;
    private FollowListModel followListModel;
    private ViiMeMyFollowAdapter meMyFollowAdapter;
    /**
     * Stays 0 when no login module is available, and requests are then sent with 0.
     */
    private long mUserId;
    LoginModule loginModule;
    /**
     * The same list is passed to setNewData each time, so positions from adapter clicks index
     * straight into it. It is cleared only when a refresh response arrives, so old rows stay on
     * screen until then.
     */
    List<FollowListModel.ItemsBean> itemsBeanList = new ArrayList<>();
    /**
     * Holds the last clicked row so that the follow dialog callback can put it back into the list.
     */
    FollowListModel.ItemsBean itemsBean;

    /**
     * initData reads this extra with a default of true, so an intent without it opens the follows
     * tab.
     */
    public static Intent createIntent(Context context, boolean isFollow) {
        Intent intent = new Intent(context, ViiMeMyFollowActivity.class);
        intent.putExtra("isFollow", isFollow);
        return intent;
    }

    /**
     * True while the follows tab is selected. loadData compares it with the value it captured to
     * spot a tab switch.
     */
    private boolean isFollow = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected CharSequence setTitle() {
        return UserInfoHelp.getInstance().getUserInfo().getNickName();
    }

    @Override
    protected int initLayout() {
        return R.layout.activity_me_my_follow_layout;
    }

    @Override
    protected void initView() {
        // Inflated with no parent because it is attached to the adapter later, as its empty view.
        empty_view = (EmptyStatusView) LayoutInflater.from(this).inflate(R.layout.widget_status_layout, null);
        empty_view.setOnRetryListener(new EmptyStatusView.onRetryListener() {
            @Override
            public void onRetry() {
                loadData(true);
            }
        });
        rv_my_follow = findViewById(R.id.rv_my_follow);
        refreshLayout = findViewById(R.id.refreshLayout);
        tv_follows = findViewById(R.id.tv_follows);
        tv_fans = findViewById(R.id.tv_fans);
        tv_follows.setOnClickListener(this);
        tv_fans.setOnClickListener(this);
    }

    @Override
    protected void initData() {

        loginModule = ModuleMaster.getInstance().getLoginModule();
        if (loginModule != null) {
            mUserId = loginModule.getUserId(this);
        }

        meMyFollowAdapter = new ViiMeMyFollowAdapter();
        RecyclerViewHelper.initRecyclerViewV(this, rv_my_follow, meMyFollowAdapter);

        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                pageNo = 1;
                loadData(true);
            }
        });

        BaseQuickAdapter.RequestLoadMoreListener requestLoadMoreListener = new BaseQuickAdapter.RequestLoadMoreListener() {
            @Override
            public void onLoadMoreRequested() {
                // Requests pageNo, which setData already moved past the last page it loaded.
                loadData(false);
            }
        };

        meMyFollowAdapter.setOnLoadMoreListener(requestLoadMoreListener, rv_my_follow);

        meMyFollowAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LiveModule liveModule = ModuleMaster.getInstance().getLiveModule();
                // The row is kept in a field because the dialog callback runs later and may need
                // to put this exact row back.
                itemsBean = itemsBeanList.get(position);
                if (liveModule != null) {
                    liveModule.openFollowDialog(ViiMeMyFollowActivity.this, itemsBean.getUserId() + "", "all", position, new onFollowListener() {
                        @Override
                        public void onFollowListener(int status, int index) {

                            // Status 0 removes the row at the index the dialog returns. Any other
                            // status inserts the saved row at that index. For example, on row 3,
                            // status 0 removes row 3, and any other status adds the row at index
                            // 3.
                            if (status == 0) {

                                meMyFollowAdapter.remove(index);

                            } else {

                                meMyFollowAdapter.addData(index, itemsBean);
                            }
                            meMyFollowAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }
        });

        meMyFollowAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(final BaseQuickAdapter adapter, View view, final int position) {

                // Only the cancel-follow button inside a row is handled; clicks on other child
                // views do nothing.
                if (view.getId() == R.id.tv_cancel_follow) {

                    // The row is removed only after the server confirms, wherever it stands by then.
                    final FollowListModel.ItemsBean cancelled = itemsBeanList.get(position);
                    UserFollowApi.followCancel(ViiMeMyFollowActivity.this, cancelled.getUserId() + "", new ApiCallBack() {
                        @Override
                        public void apiSuccess(ViiApiResponse response) {
                            if (response != null) {
                                try {
                                    // indexOf finds the row again, because rows may have moved
                                    // while the request was pending. If the row is gone, indexOf
                                    // gives -1, and any exception from remove is caught and
                                    // printed.
                                    meMyFollowAdapter.remove(itemsBeanList.indexOf(cancelled));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void apiFailed(String msg) {
                            // Nothing is removed on failure; only the server's message is shown.
                            ToastUtil.showShort(ViiMeMyFollowActivity.this, msg);
                        }
                    });
                }
            }
        });

        isFollow = getIntent().getBooleanExtra("isFollow", true);
        if (isFollow) {
            selectFollows();
        } else {
            selectFans();
        }
    }

    /**
     * @param isRefresh 是否重新加载
     */
    private void loadData(final boolean isRefresh) {
        // a reload always starts from the first page
        if (isRefresh) {
            pageNo = 1;
        }
        // The tab as it was when this request was sent, compared with the current tab in
        // apiSuccess.
        final boolean follows = isFollow;
        // isFollow decides which list the server returns, and pageNo with pageSize selects the
        // slice, 20 rows per page.
        UserFollowApi.relations(this, isFollow, pageNo, pageSize, mUserId, new ApiCallBack<FollowListModel>() {
            @Override
            public void apiSuccess(ViiApiResponse<FollowListModel> response) {
                // A late page of the tab left before it arrived is dropped.
                if (response != null && follows == isFollow) {
                    try {
                        // The whole page model is kept in a field, and only its items are added to
                        // the list.
                        followListModel = response.data;
                        if (isRefresh) {
                            itemsBeanList.clear();
                        }
                        setData(followListModel);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void apiFailed(String msg) {
                showToast(msg);
                // Ends a pull-to-refresh, and a failed next page may be asked for again.
                if (refreshLayout.getState() == RefreshState.Refreshing) {
                    refreshLayout.finishRefresh(true);
                }
                meMyFollowAdapter.loadMoreComplete();
            }
        });
    }

    /**
     * For example, with pageNo 1 and a totalPage of 3, the first response sets pageNo to 2 and the
     * second sets it to 3. The third response then fails the pageNo < totalPage check and turns
     * load-more off.
     */
    private void setData(FollowListModel response) {
        if (response != null) {
            List<FollowListModel.ItemsBean> rows = response.getItems();
            if (rows != null && rows.size() > 0) {
                itemsBeanList.addAll(response.getItems());
                meMyFollowAdapter.setNewData(itemsBeanList);
                FollowListModel.PageInfoBean pageInfoBean = response.getPageInfo();
                if (pageInfoBean != null) {
                    int totalPage = pageInfoBean.getTotalPage();
                    if (pageNo < totalPage) {
                        pageNo += 1;
                    } else {
                        meMyFollowAdapter.loadMoreComplete();
                        meMyFollowAdapter.setEnableLoadMore(false);
                    }
                }
            } else {
                // An empty page ends paging, even when page info says more pages remain.
                meMyFollowAdapter.loadMoreComplete();
                meMyFollowAdapter.setEnableLoadMore(false);
            }
        }
        // These steps also run when the response is null, so a refresh spinner still stops and an
        // empty list still shows the empty view.
        meMyFollowAdapter.notifyDataSetChanged();
        if (refreshLayout.getState() == RefreshState.Refreshing) {
            refreshLayout.finishRefresh(true);
        }
        if (itemsBeanList.size() == 0) {
            meMyFollowAdapter.setEmptyView(empty_view);
        }
    }

    private void selectFollows() {
        // isFollow is set before loadData, so the request and the tab captured with it both use
        // the new tab.
        isFollow = true;
        tv_follows.setTextColor(getResources().getColor(R.color.main_font_select_color));
        tv_fans.setTextColor(getResources().getColor(R.color.font1));
        loadData(true);
    }

    private void selectFans() {
        isFollow = false;
        tv_follows.setTextColor(getResources().getColor(R.color.font1));
        tv_fans.setTextColor(getResources().getColor(R.color.main_font_select_color));
        loadData(true);
    }

    /**
     * Each tab click reloads from page 1, even when that tab is already selected.
     */
    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_follows) {//关注
            selectFollows();

        } else if (v.getId() == R.id.tv_fans) {//粉丝
            selectFans();

        }
    }


}
