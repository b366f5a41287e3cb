/*
 * Shows the notifications screen, which here sets only its layout and a custom back bar titled
 * with the localized "Notifications" string. Pressing the back frame flashes its background and
 * leaves through onBackPressed with a slide-in-left/slide-out-right animation.
 */
package rich.moonphasecalender.app;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import app.moon.ui.LocalizedStrings;

public class notificationsActivity extends AppCompatActivity {

    /**
     * Set in onCreate before the touch listener can fire, which reads it for drawables.
     */
    public Context appContext;
    public LocalizedStrings localizer;


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applied right after the activity finishes, so the slide animation replaces the default
        // exit.
        overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notifications);

        appContext = getApplicationContext();
        localizer = new LocalizedStrings(appContext);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View navBackView = LayoutInflater.from(this).inflate(R.layout.nav_back, null);

        actionBar.setCustomView(navBackView);
        // The Toolbar parent exists only after setCustomView, so the cast below must follow it;
        // zero insets let the bar span the full width.
        actionBar.setDisplayShowCustomEnabled(true);
        ((Toolbar) navBackView.getParent()).setContentInsetsAbsolute(0, 0);

        TextView titleView = navBackView.findViewById(R.id.titleView);
        titleView.setText(localizer.getLocalizedString("Notifications"));

        navBackView.findViewById(R.id.frameBack).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Fires on press, not release.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (v != null) {
                        v.findViewById(R.id.imageBack).setAlpha(1.00f);

                        View frameBackView = v.findViewById(R.id.frameBack);
                        // Fades the frame from tintColor to navBackgroundColor over 140 ms.
                        TransitionDrawable transition = new TransitionDrawable(new Drawable[] { ContextCompat.getDrawable(appContext, R.color.tintColor), ContextCompat.getDrawable(appContext, R.color.navBackgroundColor)});

                        frameBackView.setBackgroundDrawable(transition);

                        transition.startTransition(140);
                    }

                    notificationsActivity.this.onBackPressed();
                }

                // The listener does not consume the event, so the view's own touch handling still
                // runs.
                return false;
            }
        });
    }
}
