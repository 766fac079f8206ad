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

    /**
     * True when mobile or wifi is connected or still connecting, so a pending connection counts as
     * online.
     */
    public boolean isConnected() {

        // network type 0 is mobile, 1 is wifi
        boolean CONNECTED = false;
        ConnectivityManager CM = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (CM.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTED || CM.getNetworkInfo(0).getState() == NetworkInfo.State.CONNECTING || CM.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTING || CM.getNetworkInfo(1).getState() == NetworkInfo.State.CONNECTED) {
            CONNECTED = true;

        } else if (CM.getNetworkInfo(0).getState() == NetworkInfo.State.DISCONNECTED || CM.getNetworkInfo(1).getState() == NetworkInfo.State.DISCONNECTED) {
            Toast.makeText(mContext, "Check your Internet connectivity!", Toast.LENGTH_LONG).show();

        }
        return CONNECTED;
    }
}
