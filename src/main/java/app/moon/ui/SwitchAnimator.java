/*
 * Animates a toggle switch between its on and off looks. animateSwitch crossfades the layout's
 * background between the two corner drawables. It also slides the centerButton by rewriting the
 * button's left margin on every frame. Both run over the switchAnimationTime resource, and
 * switching on starts the crossfade 50 ms late.
 */
package app.moon.ui;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;

import androidx.core.content.ContextCompat;

import rich.moonphasecalender.app.R;

/**
 * Special animator for toggleswitch
 */
public class SwitchAnimator {
    public Context context = null;

    public SwitchAnimator(Context context){
        if(context != null)
            this.context = context;
    }

    public void animateSwitch(final RelativeLayout switchLayout, final boolean on){
        if(switchLayout != null){
            // Dimensions are read in pixels and truncated to int, so they can be compared directly
            // with the margin below.
            final int switchCenterButtonMarginLeftOn = (int) context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOn);
            final int switchCenterButtonMarginLeftOff = (int) context.getResources().getDimension(R.dimen.switchCenterButtonMarginLeftOff);

            // Specifies drawables for background animation
            final Drawable[] cornersOnOff = {
                    ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_on),
                    ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_off)
            };

            // This reversed order is used when switching on, so the fade runs from the off
            // drawable to the on drawable.
            final Drawable[] cornersOffOn = {
                    ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_off),
                    ContextCompat.getDrawable(context, R.drawable.switch_layout_corners_on)
            };

            // Animation for centerButton movement
            final Button centerButton = switchLayout.findViewById(R.id.centerButton);
            // The cast throws ClassCastException unless the button's layout params carry margins;
            // this same object is edited on every frame.
            final ViewGroup.MarginLayoutParams layoutParams= (ViewGroup.MarginLayoutParams)centerButton.getLayoutParams();

            // Switching off only animates when the button is not already in the off position
            if(on || layoutParams.leftMargin != switchCenterButtonMarginLeftOff){
                int initialAnimationDelay = on ? 50 : 0;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TransitionDrawable crossfader = new TransitionDrawable(on ? cornersOffOn : cornersOnOff);
                        switchLayout.setBackgroundDrawable(crossfader);

                        crossfader.startTransition(switchLayout.getResources().getInteger(R.integer.switchAnimationTime));
                    }
                }, initialAnimationDelay);

                //make a Custom Animation
                Animation moveAnimation = new Animation(){
                    @Override
                    public void applyTransformation(float interpolatedTime, Transformation t) {
                        // The margin is linear in the interpolated time: with off at 10 and on at
                        // 50, t = 0.5 gives 30. Switching off uses 1 - t, so it always starts from
                        // the on margin, not from the current one.
                        int newLeft = 0;
                        if(on)
                            newLeft = (int)(switchCenterButtonMarginLeftOff + (switchCenterButtonMarginLeftOn - switchCenterButtonMarginLeftOff) * interpolatedTime);
                        else
                            newLeft = (int)(switchCenterButtonMarginLeftOff + (switchCenterButtonMarginLeftOn - switchCenterButtonMarginLeftOff) * (1-interpolatedTime));

                        layoutParams.leftMargin = newLeft;
                        // Setting the params again requests a layout, and that is what moves the
                        // button on screen.
                        centerButton.setLayoutParams(layoutParams);
                    }
                };

                moveAnimation.setDuration(switchLayout.getResources().getInteger(R.integer.switchAnimationTime));

                //Start Animation
                centerButton.startAnimation(moveAnimation);
            }
        }
    }

}
