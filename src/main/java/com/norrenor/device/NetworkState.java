package com.norrenor.device;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class NetworkState {

    /**
     * Returns false when the connectivity service is unavailable or there is no active connected
     * network.
     */
    public static boolean isNetworkConnected(final Context context) {
        boolean isConnected = false;
        ConnectivityManager cm;
        cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) {
            return false;
        }
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info != null && info.isConnected()) {
            isConnected = true;
        }
        return isConnected;
    }

}
