/*
 * Fades every view in a list from a start alpha to an end alpha on a Handler. The constructor
 * checks its input, works out the frame delay and the step from the duration, and posts updateTask
 * after the start delay. Each run adds the step, applies the new alpha to all views and reposts
 * itself until a bound is passed; it then clamps the value and stops.
 */
package app.moon.ui;

import android.os.Handler;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;

public class AlphaAnimator {
    public ArrayList<View> views;
    public float startAlpha = 0.0f;
    public float endAlpha = 0.0f;
    public float currentAlpha = 0.0f;
    public int  frameDelay = 10; // 100 frames per second
    public int startDelay = 0;
    public float alphaStep = 0.1f;

    public Handler handler = new Handler();
    public Runnable updateTask = new Runnable() {
        @Override
        public void run() {

            // Steps the alpha and stops once it is below neither bound, so equal bounds stop at once
            currentAlpha += alphaStep;
            // Only a downward fade reaches this branch: going from 1 to 0, the first value below 0
            // is clamped to 0.
            if(currentAlpha < startAlpha && currentAlpha < endAlpha){
                currentAlpha = Math.min(startAlpha, endAlpha);
                handler.removeCallbacks(updateTask);
            }
            else if(currentAlpha < startAlpha || currentAlpha < endAlpha){
                handler.postDelayed(updateTask, frameDelay);
            }
            else{
                // At or past both bounds while stepping up; clamped to the upper bound and the
                // updates stop.
                currentAlpha = Math.max(startAlpha, endAlpha);
                handler.removeCallbacks(updateTask);
            }

            if(AlphaAnimator.this.views != null)
                for (View view: AlphaAnimator.this.views) {
                    view.setAlpha(currentAlpha);
                }
            else
                handler.removeCallbacks(updateTask);

        }
    };

    public AlphaAnimator(ArrayList<View> views, float startAlpha, float endAlpha, int startDelay, int duration){
        handler.removeCallbacks(updateTask);

        // Each failed check logs and returns before anything is posted, so no view changes.
        if(views == null || views.isEmpty()){
            Log.e("GVAlphaAnimation","ERROR init with null view");
            return;
        }

        if(startAlpha < 0 || endAlpha < 0 || startAlpha > 1 || endAlpha > 1){
            Log.e("GVAlphaAnimation","startAlpha ("+startAlpha+") and endAlpha ("+endAlpha+") must be in range 0.0-1.0");
            return;
        }

        if(duration <= 0){
            Log.e("GVAlphaAnimation","duration ("+duration+") must be greather 0");
            return;
        }

        this.views = views;
        this.startAlpha = startAlpha;
        this.endAlpha = endAlpha;
        this.startDelay = startDelay;
        // The delay is at least 35 ms: fading 0 to 1 over 1000 ms gives 1000/25 = 40, and over 500
        // ms the result of 20 is raised to 35.
        this.frameDelay = Math.max(35, (int) ( (Math.abs(this.startAlpha - this.endAlpha)*duration)/25 ) );
        // The frame count uses integer division: 1000/40 gives 25 frames of 0.04, and 500/35 gives
        // 14 frames of about 0.071.
        this.alphaStep = (this.endAlpha - this.startAlpha) / (duration / this.frameDelay);

        if(this.views != null) {
            this.currentAlpha = startAlpha;
            handler.postDelayed(updateTask, this.startDelay);
        }
    }

}
