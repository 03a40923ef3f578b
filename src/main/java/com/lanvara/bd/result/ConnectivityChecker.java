/*
 * Reads the active network from ConnectivityManager and shows a long Toast when there is none or
 * it is not connected.
 */
package com.lanvara.bd.result;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the active network is connected, and warns the user when it is not.
 */
public class ConnectivityChecker {

    public boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // A null active network means the device has no network at all, and it counts as offline.
        return activeNetwork != null && activeNetwork.isConnected();
    }

    public void checkConnection(Context context) {
        if (!isConnected(context)) {
            Toast.makeText(context, "No internet connection", Toast.LENGTH_LONG).show();
        }
    }
}
