package com.bribelia.trust.lovelab.utilities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribelia.trust.lovelab.fromoldapp.utils.AppUtils;

/**
 * Receives connectivity changes (android.net.conn.CONNECTIVITY_CHANGE) and tells the listener set
 * through MyApplication.setConnectivityListener whether the device is online.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static Listener connectivityReceiverListener;

    public interface Listener {
        void onNetworkConnectionChanged(boolean isConnected);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(AppUtils.isConnectedToInternet(context));
        }
    }
}
