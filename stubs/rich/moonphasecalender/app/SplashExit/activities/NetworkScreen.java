// Stands in for what the splash/exit cross-promotion screens (they show an ad service's content,
// not rebuilt) share: a plain activity that listens for connectivity changes while resumed and
// logs whether the device is connected.
package rich.moonphasecalender.app.SplashExit.activities;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import rich.moonphasecalender.app.SplashExit.Receiver.NetworkChangeReceiver;

public abstract class NetworkScreen extends Activity {

    private NetworkChangeReceiver networkChangeReceiver;

    @Override
    protected void onResume() {
        super.onResume();
        networkChangeReceiver = new NetworkChangeReceiver(this);
        registerReceiver(networkChangeReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Override
    protected void onPause() {
        unregisterReceiver(networkChangeReceiver);
        networkChangeReceiver = null;
        super.onPause();
    }

    /**
     * Called by NetworkChangeReceiver: logs whether the device is now connected.
     */
    public void onNetworkChanged() {
        ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = manager == null ? null : manager.getActiveNetworkInfo();
        boolean connected = network != null && network.isConnected();
        Log.i(getClass().getSimpleName(), connected ? "Network connected" : "Network disconnected");
    }
}
