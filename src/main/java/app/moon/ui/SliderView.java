/*
 * Turns horizontal drags on a button inside a RelativeLayout into a value between minValue and
 * maxValue, moving the button by its left margin and keeping a tip label centred over it. The
 * touch listener converts finger movement to a value through travelRange, which updatePosition()
 * recomputes from the laid-out widths. Each move clamps the value, notifies the listener and
 * repositions both views.
 */
package app.moon.ui;

import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

import rich.moonphasecalender.app.R;

public class SliderView {

	public interface ValueListener {
		void onValueChanged(SliderView slider, double value);
	}

	public RelativeLayout container;

	public ValueListener listener;

	public int trackWidth;

	public int buttonWidth;

	public int tipWidth;

	public Button button;

	public ViewGroup.MarginLayoutParams buttonParams;

	public TextView tipView;

	public ViewGroup.MarginLayoutParams tipParams;

	/**
	 * Pixels the button can travel, track width minus button width, as set by updatePosition().
	 */
	public double travelRange = 1.0;

	public double maxValue = 1.0;

	public double minValue = 0.0;
	
	public boolean tipEnabled = true;

	public boolean dragging = false;

	public int dragStartX;

	public double dragStartValue;

	public int touchX;

	public double value = 0.4;

	public SliderView(RelativeLayout layout) {
		if (layout != null) {
			this.container = layout;
			// The layout must contain views with ids centerButton and tip whose layout parameters
			// carry margins, or the casts fail.
			button = container.findViewById(R.id.centerButton);
			buttonParams = (ViewGroup.MarginLayoutParams) button.getLayoutParams();

			tipView = container.findViewById(R.id.tip);
			tipParams = (ViewGroup.MarginLayoutParams) tipView.getLayoutParams();

			tipView.setAlpha(0.0f);

			button.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// fade in tip
					if (event.getAction() == MotionEvent.ACTION_DOWN) {

						dragStartX = (int) event.getRawX();
						dragStartValue = value;

						dragging = true;

						if (dragging && tipEnabled) {
							// fade in tip
							if (tipView != null) {
								ArrayList<View> tipList = new ArrayList<View>(Arrays.asList(tipView));
								new AlphaAnimator(tipList, 0.2f, 1.0f, 0, 140);
							}
						}
					}

					// fade out tip (also when a parent takes the gesture over)
					if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
						dragging = false;

						ArrayList<View> tipList = null;
						if (tipView != null) {
							tipList = new ArrayList<View>(Arrays.asList(tipView));
						}

						new AlphaAnimator(tipList, 1.0f, 0f, 0, 100);
					}

					// movement
					if (event.getAction() == MotionEvent.ACTION_MOVE && dragging) {
						touchX = (int) event.getRawX();
						// For example, with range 0 to 1 and travelRange 400, a 100 px drag to the
						// right from 0.4 gives 0.65.
						double value = (dragStartValue + ((maxValue - minValue) * ((touchX - dragStartX) / travelRange)));

						if (value < minValue)
							value = minValue;
						else if (value > maxValue)
							value = maxValue;

						// The local variable shadows the field, so the clamped result is copied to
						// it explicitly.
						SliderView.this.value = value;

						if (listener != null) {
							listener.onValueChanged(SliderView.this, SliderView.this.value);
						}

						updatePosition(false);
					}

					// Returning false leaves the event to the button's own touch handling as well.
					return false;
				}
			});

			// initial position
			button.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					// Removed at once so the initial positioning runs only on the first layout,
					// when the widths are no longer zero.
					button.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					updatePosition(false);
				}
			});
		} else {
			Log.e("GVSlider", "ERROR init with null object");
		}
	}

	public void setButtonBackground(int id) {
		if (id != 0) {
			button.setBackgroundResource(id);
		}
	}

	public void updatePosition(boolean animate) {
		// Equal bounds would divide by zero below, so the views are left where they are.
		if (maxValue != minValue) {
			trackWidth = container.getWidth();
			buttonWidth = button.getWidth();
			tipWidth = tipView.getWidth();
			travelRange = trackWidth - buttonWidth;

			final int startMargin = buttonParams.leftMargin;
			final int valuePx = (int) ((value - minValue) / (maxValue - minValue) * travelRange);
			// Centres the tip over the button, then clamps it inside the track; e.g. track 500,
			// button 100, tip 160 and value 0.65 give valuePx 260 and a tip margin of 230.
			int tipValuePx = (int) (valuePx - ((tipWidth - buttonWidth) * 0.5));

			if (tipValuePx < 0) {
				tipValuePx = 0;
			} else if (tipValuePx > (trackWidth - tipWidth)) {
				tipValuePx = (trackWidth - tipWidth);
			}

			if (animate) {
				Animation animation = new Animation() {
					@Override
					public void applyTransformation(float interpolatedTime, Transformation t) {
						// Moves the margin from its start to the target in proportion to the
						// animation's interpolated time over 200 ms.
						buttonParams.leftMargin = startMargin + (int) ((valuePx - startMargin) * interpolatedTime);
						button.setLayoutParams(buttonParams);
					}
				};

				animation.setDuration(200);
				button.startAnimation(animation);
			} else {
				buttonParams.leftMargin = valuePx;
				button.setLayoutParams(buttonParams);
			}

			if (tipEnabled) {
				tipParams.leftMargin = tipValuePx;
				tipView.setLayoutParams(tipParams);
			}
		}
	}
}
