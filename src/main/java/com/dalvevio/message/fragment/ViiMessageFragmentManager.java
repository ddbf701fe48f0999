/*
 * Hosts two child fragments, private chat and system messages, in one container, switches between
 * them with two tabs, and shows a red dot on the chat tab. The dot is set two ways: a
 * CMD_ACTION_CHAT broadcast shows it while the chat child is not added, and ChatEvent posts on
 * EventBus show or hide it; the chat fragment posts a hide each time it loads. onCreateView
 * registers the broadcast receiver and the EventBus subscriber, onViewCreated finds views, wires
 * the tabs and shows the chat tab, and onDestroyView undoes both registrations.
 */
package com.dalvevio.message.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.dalvevio.library.base.BaseFragment;
import com.dalvevio.library.util.Log;
import com.dalvevio.message.ChatEvent;
import com.dalvevio.message.R;
import com.dalvevio.message.ViiFlutterActivity;
import com.dalvevio.netty.server.NettyBroadcastManager;

import io.flutter.embedding.android.FlutterActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 私聊与系统的管理类
 */
public class ViiMessageFragmentManager extends BaseFragment {

    /**
     * Null until onViewCreated finds it, which is why every use checks for null first.
     */
    private TextView tv_red_chat;
    /**
     * Both children are built with this fragment and may be swapped in onViewCreated for instances
     * the system restored.
     */
    ViiPrivateChatMessageFragment viiPrivateChatMessageFragment = ViiPrivateChatMessageFragment.createInstance();
    ViiSystemMessageFragment viiSystemMessageFragment = new ViiSystemMessageFragment();

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        setStatuBar();
        setContentView(R.layout.tab_message_manager_fragment);
        initView();
        initData();
        initEvent();
        // Registered after the views exist, so onMessageEvent can reach tv_red_chat. It is
        // unregistered in onDestroyView, so a view made again registers again.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override public void onDestroyView() {
        super.onDestroyView();
        // Drops the broadcast receiver added in initData, so each view lifecycle holds one
        // registration.
        NettyBroadcastManager.getInstance().destroyActions(actions);
        EventBus.getDefault().unregister(this);
    }

    @Override public void initEvent() {

    }

    @Override public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        tv_red_chat = findView(R.id.tv_red_chat);
        TextView tv_hello = findView(R.id.tv_hello);
        tv_hello.setOnClickListener(vv -> {
            // The hello screen opens in ViiFlutterActivity on a new Flutter engine, with the Dart
            // route passed in the "route" extra.
            Intent intent = new FlutterActivity.NewEngineIntentBuilder(ViiFlutterActivity.class).build(view.getContext());
            intent.setAction(
                    Intent.ACTION_RUN);
            intent.putExtra("route", "/private_chat/hello");
            startActivity(intent);
        });
        TextView tv_private_chat = findView(R.id.tv_private_chat);
        TextView tv_system = findView(R.id.tv_system);
        // A tab click switches the child and colours the chosen tab pink (251, 67, 105) and the
        // other grey (102, 102, 102).
        tv_private_chat.setOnClickListener(vv -> {
            changeTo(0);
            tv_private_chat.setTextColor(Color.rgb(251, 67, 105));
            tv_system.setTextColor(Color.rgb(102, 102, 102));
        });
        tv_system.setOnClickListener(vv -> {
            changeTo(1);
            tv_system.setTextColor(Color.rgb(251, 67, 105));
            tv_private_chat.setTextColor(Color.rgb(102, 102, 102));
        });
        // Children restored with this fragment take the places of the new ones, so none is added
        // twice.
        for (Fragment child : getChildFragmentManager().getFragments()) {
            if (child instanceof ViiPrivateChatMessageFragment) {
                viiPrivateChatMessageFragment = (ViiPrivateChatMessageFragment) child;
            } else if (child instanceof ViiSystemMessageFragment) {
                viiSystemMessageFragment = (ViiSystemMessageFragment) child;
            }
        }
        // The chat tab shows first; this call also adds any child that is not yet in the
        // container.
        changeTo(0);
    }

    /**
     * Read by initData and onDestroyView so the broadcast receiver is added and removed under the
     * same action.
     */
    private String[] actions = {"CMD_ACTION_CHAT"};

    @Override public void initData() {

        NettyBroadcastManager.getInstance().addAction(getContext(), actions, new BroadcastReceiver() {
            @Override public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                Log.e("action====>",action+"");
                if ("CMD_ACTION_CHAT".equals(action)) {
                    // The broadcast shows the dot only while the chat child is not added; once it
                    // is, only ChatEvent posts change the dot.
                    if (!viiPrivateChatMessageFragment.isAdded() && tv_red_chat != null) {
                        tv_red_chat.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    @Override public void initView() {
    }

    /**
     * Adds any child not yet added, then shows one and hides the other in a single transaction.
     * Page 0 is chat, 1 is system, and any other value only adds missing children without changing
     * visibility. The commit runs later, not at once.
     */
    public void changeTo(int page) {
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        if (!viiPrivateChatMessageFragment.isAdded()) {
            ft.add(R.id.fragment_container, viiPrivateChatMessageFragment);
        }
        if (!viiSystemMessageFragment.isAdded()) {
            ft.add(R.id.fragment_container, viiSystemMessageFragment);
        }
        if (page == 0) {
            ft.show(viiPrivateChatMessageFragment);
            ft.hide(viiSystemMessageFragment);
        } else if (page == 1) {
            ft.show(viiSystemMessageFragment);
            ft.hide(viiPrivateChatMessageFragment);
        }
        ft.commit();
    }

    /**
     * Runs on the main thread; showRedDot true shows the dot, false sets it GONE so it takes no
     * space.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ChatEvent event) {
        if (event.showRedDot) {
            if (tv_red_chat != null)
                tv_red_chat.setVisibility(View.VISIBLE);
        } else {
            if (tv_red_chat != null)
                tv_red_chat.setVisibility(View.GONE);
        }
    }
}
