/*
 * Keeps the popup it opened in connectionDialog, so repeated offline broadcasts show it only once
 * and the next online broadcast can dismiss it. On every online broadcast the reconnect calls run,
 * and the inbox reconnect is skipped while the application has no inbox manager.
 */
package com.mingle.justsayhi.net;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mingle.chatroom.ChatRoomManagement;
import com.mingle.global.utils.NetworkUtil;
import com.mingle.inbox.utils.InboxManagement;
import com.mingle.justsayhi.JustSayHiApplication;
import com.mingle.justsayhi.utils.JustSayHiUtil;
import com.mingle.justsayhi.utils.PusherManagement;

/**
 * Connectivity changes of one activity: offline shows the connection popup, back online closes it
 * and reconnects the three Pusher connections.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {
    private Activity activity;
    /**
     * Null while no popup is showing; only the offline branch sets it, and the online branch
     * clears it after dismissing.
     */
    private Dialog connectionDialog;

    public NetworkChangeReceiver(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // The reconnect calls run on each connected broadcast, whether or not a popup had been
        // shown.
        if (NetworkUtil.isConnected(context)) {
            if (connectionDialog != null) {
                connectionDialog.dismiss();
                connectionDialog = null;
            }
            PusherManagement.reconnectPusher();
            ChatRoomManagement.reconnectPusher();
            InboxManagement inboxManagement = JustSayHiApplication.getApplication().getInboxManagement();
            if (inboxManagement != null) {
                inboxManagement.reconnectPusher();
            }
        } else if (connectionDialog == null && !activity.isFinishing()) {
            connectionDialog = JustSayHiUtil.showConnectionStatePopup(activity);
        }
    }
}
