/*
 * Exercises SliderView inside the real moon details layout, with native graphics so the views get
 * real widths. A drag turns the horizontal distance from the touch-down point into a change of
 * value, scaled by the travel (container width minus button width) and by the span from min to
 * max. The value is clamped to its bounds and reported on each move, and the button and tip
 * margins follow it.
 */
package app.moon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.List;

import rich.moonphasecalender.app.R;

/** The slider of moon details: drag distance to value, clamped to its bounds, button and tip placed. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SliderViewTest {
    SliderView slider;
    List<Double> reported = new ArrayList<>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        activity.setContentView(R.layout.activity_moon_info);
        // The slider wraps the layout's own sliderLayout, so every size comes from that layout.
        slider = new SliderView((RelativeLayout) activity.findViewById(R.id.sliderLayout));
        slider.tipView.setText("12:00 PM");
        slider.listener = (s, value) -> reported.add(value);
        // Idling runs the posted layout pass. Only after it do the widths exist and the button sit
        // at the starting value of 0.4.
        shadowOf(Looper.getMainLooper()).idle(); // layout, then the first placement
    }

    /**
     * Sends one touch event at (x, 5) straight to the button, using the current time as both down
     * time and event time.
     */
    void touch(int action, float x) {
        long t = SystemClock.uptimeMillis();
        slider.button.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, 5, 0));
    }

    @Test
    public void dragMapsDistanceOverTravelToValue() {
        int travel = slider.container.getWidth() - slider.button.getWidth();
        assertTrue(travel > 100);
        assertEquals(travel, slider.travelRange, 0);
        // The starting margin is 0.4 of the travel, truncated to an int.
        assertEquals((int) (0.4 * travel), slider.buttonParams.leftMargin);

        touch(MotionEvent.ACTION_DOWN, 200);
        touch(MotionEvent.ACTION_MOVE, 250);
        // Moving 50 px from 200 adds 50/travel to the 0.4 held at touch-down.
        assertEquals(0.4 + 50.0 / travel, slider.value, 1e-9);
        assertEquals((int) (slider.value * travel), slider.buttonParams.leftMargin);
        touch(MotionEvent.ACTION_MOVE, 180); // measured from the drag's start, not the last move
        assertEquals(0.4 - 20.0 / travel, slider.value, 1e-9);
        // Two moves give two reports; touch-down and release report nothing.
        assertEquals(2, reported.size());
        assertEquals(slider.value, reported.get(1), 0);
        touch(MotionEvent.ACTION_UP, 180);
        touch(MotionEvent.ACTION_MOVE, 300); // no drag after release
        assertEquals(2, reported.size());

        // Other bounds scale the same distance.
        slider.minValue = 10;
        slider.maxValue = 20;
        slider.value = 12;
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 100 + travel / 4f);
        assertEquals(12 + 10 * (travel / 4) / (double) travel, slider.value, 1e-6);
        assertEquals((int) ((slider.value - 10) / 10 * travel), slider.buttonParams.leftMargin);
    }

    @Test
    public void valueAndTipClampToTheTrack() {
        int track = slider.container.getWidth();
        int tip = slider.tipView.getWidth();
        // The tip must be wider than the button, or the centring and edge clamping below could not
        // differ from the button's margin.
        assertTrue(tip > slider.button.getWidth());

        touch(MotionEvent.ACTION_DOWN, 100);
        // Dragging five track widths to the right pins the value at 1.0, the button at the end of
        // its travel, and the tip flush with the track's right edge.
        touch(MotionEvent.ACTION_MOVE, 100 + 5 * track);
        assertEquals(1.0, slider.value, 0);
        assertEquals(track - slider.button.getWidth(), slider.buttonParams.leftMargin);
        assertEquals(track - tip, slider.tipParams.leftMargin);

        touch(MotionEvent.ACTION_MOVE, 100 - 5 * track);
        assertEquals(0.0, slider.value, 0);
        assertEquals(0, slider.buttonParams.leftMargin);
        assertEquals(0, slider.tipParams.leftMargin);
        assertEquals(0.0, reported.get(reported.size() - 1), 0);

        // In between, the tip is centred over the button.
        touch(MotionEvent.ACTION_MOVE, 100 - track / 5); // from 0.4 at the drag's start to about 0.17
        int button = slider.buttonParams.leftMargin;
        assertTrue(button > 0 && button < track / 2);
        // Centring subtracts half of the tip's extra width from the button margin, truncated to an
        // int.
        assertEquals((int) (button - (tip - slider.button.getWidth()) * 0.5), slider.tipParams.leftMargin);
    }
}
