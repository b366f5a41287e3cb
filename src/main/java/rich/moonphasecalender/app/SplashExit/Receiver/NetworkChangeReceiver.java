/*
 * Forwards each broadcast it receives to the onNetworkChanged method of the activity given to its
 * constructor, but only when that activity is one of the four splash, exit or detail activities it
 * tests for.
 */
package rich.moonphasecalender.app.SplashExit.Receiver;

import android.content.Context;
import android.content.Intent;

import android.content.BroadcastReceiver;

import rich.moonphasecalender.app.SplashExit.activities.AppDetailActivity;
import rich.moonphasecalender.app.SplashExit.activities.ExitActivity;
import rich.moonphasecalender.app.SplashExit.activities.FirstSplashActivity;
import rich.moonphasecalender.app.SplashExit.activities.SecondSplashActivity;

public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * This is the target activity set by the one-argument constructor. onReceive dispatches on
     * this field, not on the Context the broadcast arrives with.
     */
    public Context context;

    /**
     * With this constructor the field stays null, so no instanceof test matches and a received
     * broadcast does nothing.
     */
    public NetworkChangeReceiver() {
        super();
    }

    public NetworkChangeReceiver(Context context) {
        super();
        this.context = context;
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {

        if (this.context instanceof FirstSplashActivity) {
            ((FirstSplashActivity) this.context).onNetworkChanged();
        }
        else if (this.context instanceof SecondSplashActivity) {
            ((SecondSplashActivity) this.context).onNetworkChanged();
        }
        else if (this.context instanceof ExitActivity) {
            ((ExitActivity) this.context).onNetworkChanged();
        } else if (this.context instanceof AppDetailActivity) {
            ((AppDetailActivity) this.context).onNetworkChanged();
        }
    }

}
