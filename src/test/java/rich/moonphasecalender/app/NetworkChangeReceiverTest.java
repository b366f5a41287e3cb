/*
 * Checks that the splash, exit and detail screens log connectivity changes under their own simple
 * class name as the log tag. The first test sends real broadcasts through the application and
 * relies on the exit screen registering while resumed and unregistering on pause. The second test
 * calls onReceive directly, and shows that the receiver forwards only to the activity given to its
 * constructor, never to the context the broadcast arrives with. Logs collect across a test, so
 * counts are cumulative.
 */
package rich.moonphasecalender.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import rich.moonphasecalender.app.SplashExit.Receiver.NetworkChangeReceiver;
import rich.moonphasecalender.app.SplashExit.activities.AppDetailActivity;
import rich.moonphasecalender.app.SplashExit.activities.ExitActivity;
import rich.moonphasecalender.app.SplashExit.activities.FirstSplashActivity;
import rich.moonphasecalender.app.SplashExit.activities.SecondSplashActivity;

/** A connectivity broadcast reaches the splash/exit screen that registered the receiver. */
@RunWith(RobolectricTestRunner.class)
public class NetworkChangeReceiverTest {

    /**
     * The order matters: the dispatch test builds screens in this order and expects the ones built
     * so far each to hold exactly one log entry.
     */
    private static final List<Class<? extends Activity>> SCREENS = new ArrayList<>();
    static {
        SCREENS.add(FirstSplashActivity.class);
        SCREENS.add(SecondSplashActivity.class);
        SCREENS.add(ExitActivity.class);
        SCREENS.add(AppDetailActivity.class);
    }

    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Registered receivers run on the main looper, so it is idled after sending; otherwise nothing
     * would be logged before the assertions.
     */
    private static void broadcast(Context context) {
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the messages logged under the screen's simple class name, which is the tag these
     * screens use.
     */
    private static List<String> logs(Class<?> screen) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(screen.getSimpleName())) {
            messages.add(item.msg);
        }
        return messages;
    }

    @Test
    public void exitScreenHearsConnectivityChangesWhileResumed() {
        ActivityController<ExitActivity> exit = Robolectric.buildActivity(ExitActivity.class).setup();
        // Robolectric's default active network counts as connected, so this first broadcast yields
        // "Network connected".
        broadcast(app);
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        broadcast(app);
        // Once paused the screen no longer hears broadcasts, so the third broadcast adds no entry
        // and the list stays at two.
        exit.pause();
        broadcast(app);
        assertEquals(List.of("Network connected", "Network disconnected"), logs(ExitActivity.class));
    }

    @Test
    public void receiverDispatchesToTheScreenItWasMadeFor() {
        Intent change = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        // Without a screen, or with a context of another kind, nothing is forwarded.
        new NetworkChangeReceiver().onReceive(app, change);
        new NetworkChangeReceiver(app).onReceive(app, change);
        for (Class<? extends Activity> screen : SCREENS) {
            assertEquals(0, logs(screen).size());
        }
        for (int i = 0; i < SCREENS.size(); i++) {
            // create() alone is enough, since the receiver is handed the activity directly; no
            // broadcast is sent, so only the direct call below can log.
            Activity activity = Robolectric.buildActivity(SCREENS.get(i)).create().get();
            // The stored screen is told, whatever context the broadcast comes with.
            new NetworkChangeReceiver(activity).onReceive(app, change);
            for (int j = 0; j < SCREENS.size(); j++) {
                // For screens built so far (j <= i) the count is 1, and for later ones it is 0.
                // With i = 1, for example, the first and second splash screens hold one entry each
                // and the other two hold none, which also shows each call reached only its own
                // screen.
                assertEquals(SCREENS.get(j).getSimpleName(), j <= i ? 1 : 0, logs(SCREENS.get(j)).size());
            }
        }
    }
}
