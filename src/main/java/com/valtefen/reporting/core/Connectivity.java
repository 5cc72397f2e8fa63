/*
 * Shows a long toast for each connectivity broadcast: "Internet Connection Lost" when the
 * no-connectivity extra is true, otherwise "Internet Connected".
 */
package com.valtefen.reporting.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.Toast;

public class Connectivity extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing extra defaults to false, so such a broadcast reports a connection.
        if (intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false)) {
            Toast.makeText(context, "Internet Connection Lost", Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(context, "Internet Connected", Toast.LENGTH_LONG).show();
        }
    }
}
