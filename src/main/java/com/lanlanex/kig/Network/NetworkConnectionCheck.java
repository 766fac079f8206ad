/*
 * Reports whether the device has a mobile or wifi link that is connected or connecting, using the
 * Context given at construction to reach the connectivity service. When neither link qualifies and
 * at least one reports DISCONNECTED, it also shows a long toast before returning false.
 */
package com.lanlanex.kig.Network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

public class NetworkConnectionCheck {
    private Context mContext;

    public NetworkConnectionCheck(Context mContext) {
        this.mContext = mContext;
    }

    public boolean isConnected() {

        boolean CONNECTED = false;
        ConnectivityManager CM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A device without a mobile radio, or without wifi, has no network info of that type.
        NetworkInfo.State mobile = CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) == null ? NetworkInfo.State.UNKNOWN : CM.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
        NetworkInfo.State wifi = CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI) == null ? NetworkInfo.State.UNKNOWN : CM.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
        // A link still connecting counts as online; e.g. wifi DISCONNECTED with mobile CONNECTED
        // returns true and shows no toast.
        if (mobile == NetworkInfo.State.CONNECTED || mobile == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTING || wifi == NetworkInfo.State.CONNECTED) {
            CONNECTED = true;

        } else if (mobile == NetworkInfo.State.DISCONNECTED || wifi == NetworkInfo.State.DISCONNECTED) {
            // Reached only when neither link is up; if neither state is DISCONNECTED (e.g. both
            // UNKNOWN), false returns silently.
            Toast.makeText(mContext, "Check your Internet connectivity!", Toast.LENGTH_LONG).show();

        }
        return CONNECTED;
    }
}
