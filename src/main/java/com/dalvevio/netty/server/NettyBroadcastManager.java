/*
 * Keeps one process-wide list of LocalBroadcastManager receivers, keyed by the exact set of
 * actions each was added with. addAction registers a receiver and records it. destroyActions later
 * unregisters the newest record whose set matches. sendMessage hops to the main thread and
 * delivers synchronously, so receivers run on the main thread as soon as the posted task runs.
 */
package com.dalvevio.netty.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dalvevio.library.module.AppMaster;
import com.dalvevio.netty.client.bean.BaseMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Hands IM pushes to the screens through LocalBroadcastManager: the action names the kind of
 * message and the extra "CMD_DATA" holds the BaseMessage.
 */
public class NettyBroadcastManager {
    private static final String CMD_DATA = "CMD_DATA";
    /**
     * Volatile, so the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile NettyBroadcastManager mInstance;

    /**
     * Receivers in the order they were added.
     */
    private final List<Registration> registrations = new ArrayList<>();

    public static NettyBroadcastManager getInstance() {
        if (mInstance == null) {
            synchronized (NettyBroadcastManager.class) {
                if (mInstance == null) {
                    mInstance = new NettyBroadcastManager();
                }
            }
        }
        return mInstance;
    }

    /**
     * Registers the receiver with the LocalBroadcastManager of this context. Callers must later
     * pass the same actions to destroyActions, or the receiver stays registered.
     */
    public synchronized void addAction(Context context, String[] actions, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        manager.registerReceiver(receiver, filter);
        // Keeps the actions as a set, so destroyActions matches regardless of their order or
        // duplicates. For example, ["A","B"] matches ["B","A"] but not ["A"].
        registrations.add(new Registration(manager, new HashSet<>(Arrays.asList(actions)), receiver));
    }

    /**
     * Unregisters the receiver added last for these actions, so an earlier screen listening for
     * the same actions keeps its receiver.
     */
    public synchronized void destroyActions(String[] actions) {
        // An empty array gives an empty set, which matches a registration that was also added with
        // no actions.
        Set<String> key = new HashSet<>(Arrays.asList(actions));
        // Walks from the end, so the newest match is found first.
        for (int i = registrations.size() - 1; i >= 0; i--) {
            Registration registration = registrations.get(i);
            if (registration.actions.equals(key)) {
                registration.manager.unregisterReceiver(registration.receiver);
                registrations.remove(i);
                // Stops after one removal. Each other registration with the same actions needs its
                // own call.
                return;
            }
        }
    }

    /**
     * Broadcasts the message under the action on the main thread.
     */
    public void sendMessage(final String action, final BaseMessage message) {
        // Posting to the main looper lets IM event-loop threads call this without receivers
        // running on them.
        new Handler(Looper.getMainLooper()).post(() -> {
            Context context = AppMaster.getInstance().getAppContext();
            // With no app context the message is dropped.
            if (context != null) {
                // sendBroadcastSync delivers to every matching receiver before this task returns.
                LocalBroadcastManager.getInstance(context).sendBroadcastSync(new Intent(action).putExtra(CMD_DATA, message));
            }
        });
    }

    /**
     * Keeps the manager the receiver was registered with, so unregistering goes to that same
     * instance.
     */
    private static class Registration {
        final LocalBroadcastManager manager;
        final Set<String> actions;
        final BroadcastReceiver receiver;

        Registration(LocalBroadcastManager manager, Set<String> actions, BroadcastReceiver receiver) {
            this.manager = manager;
            this.actions = actions;
            this.receiver = receiver;
        }
    }
}
