/*
 * Shows a screen whose custom bar title is the app name with a fixed version, e.g. "<name> App
 * v1.1". onCreate installs the same nav_back bar used by the day view, whose back frame fades and
 * goes back on the first touch down. onResume reloads the default shared preferences into prefs,
 * and onPause only logs when debugLogging is set.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

public class appActivity extends AppCompatActivity {

    public SharedPreferences prefs;
    public Context appContext;

    public boolean debugLogging = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app);

        String appName = getResources().getString(R.string.app_name);
        String appVersion = "1.1";
        // The version comes from the literal above, not from the package data.
        String versionString = String.format("%s App v%s",appName, appVersion);

        // Global fields

        appContext = getApplicationContext();

        // The Action Bar

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);        // turn off the app title

        View navBackView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);
        actionBar.setCustomView(navBackView);   //  our view instead

        actionBar.setDisplayShowCustomEnabled(true);

        // The custom view's parent is the support Toolbar; zeroing its content insets lets the bar
        // span the full width.
        Toolbar parent = (Toolbar) navBackView.getParent();// get the parent view of the custom view and zero its insets
        parent.setContentInsetsAbsolute(0, 0);

        // Button actions

        TextView titleView = navBackView.findViewById(R.id.titleView);
        titleView.setText(versionString);

        // Register a listener for "touch down in" events (with transition)

        navBackView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // Acts on touch down: fades the frame from tint to background over 140 ms and goes
                // back at once. Returning false leaves the event unconsumed.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (view != null) {
                        view.findViewById(R.id.imageBack).setAlpha(1.0f);
                        View frameBackView = view.findViewById(R.id.frameBack);
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[]{
                                ContextCompat.getDrawable(appContext, R.color.tintColor),
                                ContextCompat.getDrawable(appContext, R.color.navBackgroundColor)});
                        frameBackView.setBackgroundDrawable(transition);
                        transition.startTransition(140);
                    }
                    onBackPressed();
                }
                return false;
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Adds slide animations after the default back handling.
        super.onBackPressed();
        // Add a transition animation between two activities on the device
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }


    @Override
    public void onResume() {
        super.onResume();

        if (debugLogging) Log.i("0", getLocalClassName() + " viewWillAppear");

        // Preferences

        prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (debugLogging) Log.i("0", getLocalClassName() + " viewWillDisappear");
    }
}
